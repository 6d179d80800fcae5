// Stand-in for outside code that no package registry serves (the print library of package jpdf).
// It is written from this program's calls alone and does its work with the JDK's printing.
package jpdf.attribute;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * A page header of three texts, in which "[-T-]" stands for the document's title and "[-d-]" for
 * the date of printing.
 */
public class PageHeadNotes extends PageHeaderAttribute {
  private static final long serialVersionUID = 1L;

  private final String[] _templates;

  public PageHeadNotes(String left, String centre, String right) {
    _templates = new String[] { left, centre, right };
  }

  @Override
  public String[] getTexts(String title, Date date) {
    return fill(_templates, title, date);
  }

  /** The templates with the title and the date put in; a null template gives "". */
  static String[] fill(String[] templates, String title, Date date) {
    String dateText = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
    String[] texts = new String[templates.length];
    for (int i = 0; i < templates.length; i++) {
      String template = templates[i] == null ? "" : templates[i];
      texts[i] = template.replace("[-T-]", String.valueOf(title)).replace("[-d-]", dateText);
    }
    return texts;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof PageHeadNotes && Arrays.equals(_templates, ((PageHeadNotes) other)._templates);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(_templates);
  }
}
