// Stand-in for outside code that no package registry serves (the print library of package jpdf).
// It is written from this program's calls alone and does its work with the JDK's printing.
package jpdf.attribute;

import java.util.Arrays;
import java.util.Date;

/**
 * A page footer of three texts, in which "[-T-]" stands for the document's title and "[-d-]" for
 * the date of printing.
 */
public class PageFootNotes extends PageFooterAttribute {
  private static final long serialVersionUID = 1L;

  private final String[] _templates;

  public PageFootNotes(String left, String centre, String right) {
    _templates = new String[] { left, centre, right };
  }

  @Override
  public String[] getTexts(String title, Date date) {
    return PageHeadNotes.fill(_templates, title, date);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof PageFootNotes && Arrays.equals(_templates, ((PageFootNotes) other)._templates);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(_templates);
  }
}
