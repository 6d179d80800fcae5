/*
 * Lays out global properties right-aligned in one row, one label per property added, each showing
 * the property's toString text.
 */
package com.drarator.aurora.ui.view.globaldisplay;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows global properties as "name: value" labels.
 */
public class GlobalPropertyDisplay extends JPanel {
  private static final long serialVersionUID = 1L;

  public GlobalPropertyDisplay(SchedulingGuiDataModel dataModel) {
    super(new FlowLayout(FlowLayout.RIGHT));
  }

  public void addGlobalProperty(I_GlobalProperty property) {
    // Labels are only appended, so adding the same property twice shows it twice.
    add(new JLabel(property.toString()));
  }
}
