package com.drarator.aurora.ui.logic.element;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * A flow; it shows as its name.
 */
public class FlowWrapper extends GuiModelElementWrapper {

  public FlowWrapper(SchedulingGuiDataModel dataModel, Identifier id) {
    super(dataModel, id);
  }
}
