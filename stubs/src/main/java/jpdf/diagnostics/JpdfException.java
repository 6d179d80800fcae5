// Stand-in for outside code that no package registry serves (the print library of package jpdf).
// It is written from this program's calls alone and does its work with the JDK's printing.
package jpdf.diagnostics;

/**
 * A failure of the print library.
 */
public class JpdfException extends Exception {
  private static final long serialVersionUID = 1L;

  public JpdfException(String message, Throwable cause) {
    super(message, cause);
  }
}
