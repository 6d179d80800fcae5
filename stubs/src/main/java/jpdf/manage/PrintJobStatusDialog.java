// Stand-in for outside code that no package registry serves (the print library of package jpdf).
// It is written from this program's calls alone and does its work with the JDK's printing.
package jpdf.manage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * A small window that shows which page of a job is printing and can cancel the job. It opens
 * centred across the screen, at the set distance from the top.
 */
public class PrintJobStatusDialog extends JDialog {
  private static final long serialVersionUID = 1L;

  private static Frame parentFrame;
  private static int defaultVerticalScreenOffset = 100;

  private final JLabel _label;
  private final String _title;

  public static void setParentFrame(Frame frame) {
    parentFrame = frame;
  }

  public static void setDefaultVerticalScreenOffset(int offset) {
    defaultVerticalScreenOffset = offset;
  }

  private PrintJobStatusDialog(String jobTitle, Runnable cancel) {
    super(parentFrame, "Printing", false);
    _title = jobTitle;
    _label = new JLabel("Printing " + jobTitle + "...");
    _label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(e -> {
      cancelButton.setEnabled(false);
      _label.setText("Cancelling " + _title + "...");
      cancel.run();
    });
    getContentPane().add(_label, BorderLayout.CENTER);
    getContentPane().add(cancelButton, BorderLayout.SOUTH);
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    pack();
    setSize(Math.max(getWidth(), 300), getHeight());
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    setLocation((screen.width - getWidth()) / 2, defaultVerticalScreenOffset);
  }

  /** Builds and shows the window on the event thread. */
  static PrintJobStatusDialog open(String jobTitle, Runnable cancel) {
    PrintJobStatusDialog[] dialog = new PrintJobStatusDialog[1];
    Runnable build = () -> {
      dialog[0] = new PrintJobStatusDialog(jobTitle, cancel);
      dialog[0].setVisible(true);
    };
    if (SwingUtilities.isEventDispatchThread()) {
      build.run();
    } else {
      try {
        SwingUtilities.invokeAndWait(build);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      } catch (java.lang.reflect.InvocationTargetException e) {
        throw new IllegalStateException(e.getCause());
      }
    }
    return dialog[0];
  }

  void showPage(int pageIndex) {
    SwingUtilities.invokeLater(() -> _label.setText("Printing " + _title + ": page " + (pageIndex + 1)));
  }

  void close() {
    SwingUtilities.invokeLater(this::dispose);
  }
}
