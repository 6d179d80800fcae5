// Stand-in for outside code that no package registry serves (the print library of package jpdf).
// It is written from this program's calls alone and does its work with the JDK's printing.
package jpdf.gui.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.Locale;

import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

import jpdf.manage.PrintInfoHolder;
import jpdf.manage.PrintManager;

/**
 * A modal dialog that edits print attributes in place. show() blocks; on approval the choices go
 * into the attribute set and the chosen service is selected; on cancel none is.
 */
public abstract class AbstractPrintDialog extends JDialog {
  private static final long serialVersionUID = 1L;

  protected final PrintRequestAttributeSet _attributes;
  protected final PrintService _service;
  protected final JButton _approveButton = new JButton();
  private PrintService _selectedService;
  private boolean _updateDefaultPrintService = true;

  protected AbstractPrintDialog(Frame owner, String title, Locale locale, PrintRequestAttributeSet attributes, PrintService service) {
    super(owner, title, true);
    if (locale != null) {
      setLocale(locale);
    }
    _attributes = attributes;
    _service = service;
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
  }

  /** Writes the choices into the attribute set and returns the chosen service. */
  protected abstract PrintService applyChoices();

  /** Puts the content above the approve and cancel buttons. */
  protected void layOut(JComponent content, String approveText) {
    content.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
    _approveButton.setText(approveText);
    _approveButton.addActionListener(e -> {
      _selectedService = applyChoices();
      if (_updateDefaultPrintService && _selectedService != null) {
        PrintManager.setDefaultPrintService(_selectedService);
      }
      dispose();
    });
    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(e -> {
      _selectedService = null;
      dispose();
    });
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(_approveButton);
    buttons.add(cancel);
    getContentPane().add(content, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    getRootPane().setDefaultButton(_approveButton);
    pack();
    setLocationRelativeTo(getOwner());
  }

  /** Whether the service chosen becomes the default service. */
  public void setToUpdateDefaultPrintService(boolean update) {
    _updateDefaultPrintService = update;
  }

  /** The service chosen, or null when the dialog was cancelled. */
  public PrintService getSelectedPrintService() {
    return _selectedService;
  }

  /** The chosen service and the attributes, for PrintManager.printPrintable. */
  public PrintInfoHolder getPrintInfoHolder() {
    return new PrintInfoHolder(_selectedService, _attributes);
  }
}
