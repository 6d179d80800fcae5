package com.drarator.aurora.ui.view;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;

/**
 * The scheduling domain's editor tabs: the domain has none besides its plugins.
 */
public class SchedulingEditorTabFactory implements EditorTabFactory {

  public SchedulingEditorTabFactory(SchedulingGuiDataModel dataModel) {
  }
}
