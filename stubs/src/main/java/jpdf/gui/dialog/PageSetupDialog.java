// Stand-in for outside code that no package registry serves (the print library of package jpdf).
// It is written from this program's calls alone and does its work with the JDK's printing.
package jpdf.gui.dialog;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import jpdf.manage.PrintManager;
import jpdf.printer.AbstractPrinter;

/**
 * Chooses paper, orientation and margins, and tells how many pages the document then takes.
 */
class PageSetupDialog extends AbstractPrintDialog {
  private static final long serialVersionUID = 1L;
  private static final MediaSizeName[] COMMON_PAPERS = { MediaSizeName.NA_LETTER, MediaSizeName.NA_LEGAL, MediaSizeName.LEDGER,
      MediaSizeName.ISO_A4, MediaSizeName.ISO_A3 };

  private final AbstractPrinter _printer;
  private final JComboBox<MediaSizeName> _papers;
  private final JRadioButton _portrait = new JRadioButton("Portrait", true);
  private final JRadioButton _landscape = new JRadioButton("Landscape");
  private final JSpinner _margin;
  private final JLabel _pages = new JLabel(" ");

  PageSetupDialog(Frame owner, Locale locale, PrintRequestAttributeSet attributes, PrintService service, DocFlavor flavor,
      AbstractPrinter printer) {
    super(owner, "Page Setup", locale, attributes, service);
    _printer = printer;
    List<MediaSizeName> papers = new ArrayList<>();
    Object supported = service == null ? null : service.getSupportedAttributeValues(Media.class, flavor, null);
    if (supported instanceof Media[]) {
      for (Media media : (Media[]) supported) {
        if (media instanceof MediaSizeName && MediaSize.getMediaSizeForName((MediaSizeName) media) != null) {
          papers.add((MediaSizeName) media);
        }
      }
    }
    if (papers.isEmpty()) {
      papers.addAll(List.of(COMMON_PAPERS));
    }
    Object current = attributes.get(Media.class);
    if (current instanceof MediaSizeName && !papers.contains(current)) {
      papers.add(0, (MediaSizeName) current);
    }
    _papers = new JComboBox<>(papers.toArray(new MediaSizeName[0]));
    if (current instanceof MediaSizeName) {
      _papers.setSelectedItem(current);
    }
    _landscape.setSelected(OrientationRequested.LANDSCAPE.equals(attributes.get(OrientationRequested.class)));
    _portrait.setSelected(!_landscape.isSelected());
    ButtonGroup group = new ButtonGroup();
    group.add(_portrait);
    group.add(_landscape);
    MediaPrintableArea area = (MediaPrintableArea) attributes.get(MediaPrintableArea.class);
    double margin = area == null ? 0.5 : Math.round(area.getX(MediaPrintableArea.INCH) * 10) / 10.0;
    _margin = new JSpinner(new SpinnerNumberModel(margin, 0.0, 3.0, 0.1));
    JSpinner.NumberEditor marginEditor = new JSpinner.NumberEditor(_margin, "0.0");
    marginEditor.getTextField().setColumns(4);
    _margin.setEditor(marginEditor);

    _papers.addActionListener(e -> countPages());
    _portrait.addActionListener(e -> countPages());
    _landscape.addActionListener(e -> countPages());
    _margin.addChangeListener(e -> countPages());

    JPanel content = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(3, 3, 3, 3);
    c.anchor = GridBagConstraints.WEST;
    c.gridy = 0;
    content.add(new JLabel("Paper:"), c);
    c.gridwidth = 2;
    content.add(_papers, c);
    c.gridwidth = 1;
    c.gridy = 1;
    content.add(new JLabel("Orientation:"), c);
    content.add(_portrait, c);
    content.add(_landscape, c);
    c.gridy = 2;
    content.add(new JLabel("Margins (inches):"), c);
    content.add(_margin, c);
    c.gridy = 3;
    c.gridwidth = 3;
    content.add(_pages, c);
    countPages();
    layOut(content, "OK");
  }

  /** Writes the choices into the set. */
  private void write(PrintRequestAttributeSet attributes) {
    MediaSizeName paper = (MediaSizeName) _papers.getSelectedItem();
    attributes.add(paper);
    attributes.add(_landscape.isSelected() ? OrientationRequested.LANDSCAPE : OrientationRequested.PORTRAIT);
    MediaSize size = MediaSize.getMediaSizeForName(paper);
    float margin = ((Number) _margin.getValue()).floatValue();
    float width = size.getX(MediaSize.INCH) - 2 * margin;
    float height = size.getY(MediaSize.INCH) - 2 * margin;
    if (width > 0 && height > 0) {
      attributes.add(new MediaPrintableArea(margin, margin, width, height, MediaPrintableArea.INCH));
    }
  }

  private void countPages() {
    if (_printer == null) {
      return;
    }
    PrintRequestAttributeSet trial = new HashPrintRequestAttributeSet(_attributes);
    write(trial);
    try {
      _pages.setText("The document takes " + _printer.countPages(PrintManager.getPageFormat(trial, _service)) + " page(s).");
    } catch (PrinterException e) {
      _pages.setText("The pages cannot be counted.");
    }
  }

  @Override
  protected PrintService applyChoices() {
    write(_attributes);
    return _service;
  }
}
