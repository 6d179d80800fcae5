package com.drarator.aurora.ui.view.helpers;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.view.MainAuroraTab;
import com.drarator.aurora.ui.view.MainSchedulingTab;

/**
 * Takes the user to a flow: the main tab comes to the front with the flow selected in its flow
 * tree, so that its plot shows the flow.
 */
public class NavigableElementHelper {
  private final FlowWrapper _flow;

  public NavigableElementHelper(FlowWrapper flow) {
    _flow = flow;
  }

  /** False when there is no main window with a flow tree, or the flow is not in it. */
  public boolean selectElementInTree() {
    MainAuroraTab mainTab = GuiFacade.hasGui() ? GuiFacade.getGui().getMainTab() : null;
    if (!(mainTab instanceof MainSchedulingTab)) {
      return false;
    }
    GuiFacade.getMainTabs().setSelectedComponent(mainTab);
    return ((MainSchedulingTab) mainTab).selectFlow(_flow.getId());
  }
}
