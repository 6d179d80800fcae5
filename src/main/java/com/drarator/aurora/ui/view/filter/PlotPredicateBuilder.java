package com.drarator.aurora.ui.view.filter;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.util.identifiers.Identifier;
import com.dordelio.swingutils.window.DialogBuilder;
import com.dordelio.swingutils.window.WindowOpener;
import com.dordelio.swingutils.window.WindowUtils;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * The filter step run when a plot opens. Unless told not to, it asks in a small dialog for an
 * activity property and a value, and the plot then shows only the activities whose property equals
 * the value. An empty value, or Cancel, shows them all. The dialog opens after the opening event,
 * so what is set right after the plot opens still counts.
 */
public class PlotPredicateBuilder implements ActionListener {
  private final CriteriaModel _criteriaModel;
  private final SchedulingGuiDataModel _dataModel;
  private boolean _showDialogOnPlotOpen = true;

  public PlotPredicateBuilder(CriteriaModel criteriaModel, SchedulingGuiDataModel dataModel) {
    _criteriaModel = criteriaModel;
    _dataModel = dataModel;
  }

  public void setShowDialogOnPlotOpen(boolean show) {
    _showDialogOnPlotOpen = show;
  }

  @Override
  public void actionPerformed(ActionEvent evt) {
    Window owner = WindowUtils.getParentWindow(evt);
    SwingUtilities.invokeLater(() -> {
      if (_showDialogOnPlotOpen) {
        showDialog(owner);
      }
    });
  }

  private void showDialog(Window owner) {
    // one value of each property that holds text, a number or a yes/no, to tell its type
    Map<String, Object> samples = new TreeMap<>();
    for (Identifier id : _dataModel.getAllActivityIds()) {
      ActivityWrapper activity = _dataModel.getActivity(id);
      for (String name : activity.getPropertyNames()) {
        Object value = activity.getPropertyValue(name);
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
          samples.putIfAbsent(name, value);
        }
      }
    }
    JComboBox<String> propertyBox = new JComboBox<>(samples.keySet().toArray(new String[0]));
    JTextField valueField = new JTextField(15);
    JPanel content = new JPanel(new MigLayout("", "[][grow,fill]"));
    content.add(new JLabel("Property:"));
    content.add(propertyBox, "wrap");
    content.add(new JLabel("Equals:"));
    content.add(valueField);
    JDialog dialog = new DialogBuilder().setOwner(owner).setTitle("Filter Activities").setContent(content)
        .setTextFieldActionsTriggerOk(true)
        .setInputValidator(() -> valueField.getText().isBlank() || !(samples.get(propertyBox.getSelectedItem()) instanceof Number)
            || valueField.getText().trim().matches("-?\\d+(\\.\\d*)?"))
        .setOkRunnable(() -> {
          Object sample = samples.get(propertyBox.getSelectedItem());
          if (sample != null && !valueField.getText().isBlank()) {
            String type = sample instanceof Number ? "Double" : sample.getClass().getSimpleName();
            CriteriaRule.builder(_criteriaModel).addInclusionTransform()
                .addAndFilter((String) propertyBox.getSelectedItem(), type, false, "EQUALS", valueField.getText().trim()).addToModel();
          }
        }).build();
    new WindowOpener().pack().centerOnOwner().show(dialog);
  }
}
