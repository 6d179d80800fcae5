// Stand-in for outside code that no package registry serves (the print library of package jpdf).
// It is written from this program's calls alone and does its work with the JDK's printing.
package jpdf.attribute;

import java.util.Date;

import javax.print.attribute.Attribute;
import javax.print.attribute.PrintRequestAttribute;

/**
 * The text printed at the bottom of each page: a left, a centre and a right part.
 */
public abstract class PageFooterAttribute implements PrintRequestAttribute {
  private static final long serialVersionUID = 1L;

  @Override
  public final Class<? extends Attribute> getCategory() {
    return PageFooterAttribute.class;
  }

  @Override
  public final String getName() {
    return "page-footer";
  }

  /** The left, centre and right texts for a document of that title printed at that date. */
  public abstract String[] getTexts(String title, Date date);
}
