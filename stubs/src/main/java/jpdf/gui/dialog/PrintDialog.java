// Stand-in for outside code that no package registry serves (the print library of package jpdf).
// It is written from this program's calls alone and does its work with the JDK's printing.
package jpdf.gui.dialog;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.PageRanges;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import jpdf.manage.PrintManager;
import jpdf.printer.AbstractPrinter;

/**
 * Chooses the printer, the copies and the pages. With a printer given, it tells how many pages
 * the document has and bounds the page range by them.
 */
public class PrintDialog extends AbstractPrintDialog {
  private static final long serialVersionUID = 1L;

  private final JComboBox<PrintService> _services;
  private final JSpinner _copies;
  private final JRadioButton _allPages = new JRadioButton("All pages", true);
  private final JRadioButton _somePages = new JRadioButton("Pages");
  private final JSpinner _from;
  private final JSpinner _to;

  public PrintDialog(Frame owner, Locale locale, PrintRequestAttributeSet attributes, PrintService service, DocFlavor flavor,
      AbstractPrinter printer) {
    super(owner, "Print", locale, attributes, service);
    List<PrintService> services = new ArrayList<>(Arrays.asList(PrintServiceLookup.lookupPrintServices(flavor, null)));
    PrintService selected = service != null ? service : PrintManager.getDefaultPrintService();
    if (selected != null && !services.contains(selected)) {
      services.add(0, selected);
    }
    _services = new JComboBox<>(services.toArray(new PrintService[0]));
    _services.setRenderer(new DefaultListCellRenderer() {
      private static final long serialVersionUID = 1L;

      @Override
      public java.awt.Component getListCellRendererComponent(javax.swing.JList<?> list, Object value, int index, boolean isSelected,
          boolean cellHasFocus) {
        return super.getListCellRendererComponent(list, value == null ? "" : ((PrintService) value).getName(), index, isSelected,
            cellHasFocus);
      }
    });
    if (selected != null) {
      _services.setSelectedItem(selected);
    }
    _approveButton.setEnabled(_services.getItemCount() > 0);

    Copies copies = (Copies) attributes.get(Copies.class);
    _copies = new JSpinner(new SpinnerNumberModel(copies == null ? 1 : copies.getValue(), 1, 999, 1));

    int pageCount = 9999;
    String pagesNote = "";
    if (printer != null) {
      try {
        pageCount = Math.max(1, printer.countPages(PrintManager.getPageFormat(attributes, selected)));
        pagesNote = "of " + pageCount;
      } catch (PrinterException e) {
        pagesNote = "(pages unknown)";
      }
    }
    int from = 1;
    int to = printer != null ? pageCount : 1;
    PageRanges ranges = (PageRanges) attributes.get(PageRanges.class);
    if (ranges != null) {
      int[][] members = ranges.getMembers();
      from = Math.min(pageCount, members[0][0]);
      to = Math.max(from, Math.min(pageCount, members[members.length - 1][1]));
      _somePages.setSelected(true);
    }
    _from = new JSpinner(new SpinnerNumberModel(from, 1, pageCount, 1));
    _to = new JSpinner(new SpinnerNumberModel(to, 1, pageCount, 1));
    ButtonGroup group = new ButtonGroup();
    group.add(_allPages);
    group.add(_somePages);

    JPanel content = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(3, 3, 3, 3);
    c.anchor = GridBagConstraints.WEST;
    c.gridy = 0;
    content.add(new JLabel("Printer:"), c);
    c.gridwidth = 4;
    c.fill = GridBagConstraints.HORIZONTAL;
    content.add(_services, c);
    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;
    c.gridy = 1;
    content.add(new JLabel("Copies:"), c);
    content.add(_copies, c);
    c.gridy = 2;
    content.add(_allPages, c);
    c.gridy = 3;
    content.add(_somePages, c);
    content.add(_from, c);
    content.add(new JLabel("to"), c);
    content.add(_to, c);
    content.add(new JLabel(pagesNote), c);
    layOut(content, "Print");
  }

  @Override
  protected PrintService applyChoices() {
    _attributes.add(new Copies((Integer) _copies.getValue()));
    if (_somePages.isSelected()) {
      int from = (Integer) _from.getValue();
      int to = Math.max(from, (Integer) _to.getValue());
      _attributes.add(new PageRanges(from, to));
    } else {
      _attributes.remove(PageRanges.class);
    }
    return (PrintService) _services.getSelectedItem();
  }
}
