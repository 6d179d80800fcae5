// Stand-in for outside code that no package registry serves (the print library of package jpdf).
// It is written from this program's calls alone and does its work with the JDK's printing.
package jpdf.printable;

import java.awt.print.Printable;

import javax.print.attribute.PrintRequestAttributeSet;

/**
 * A printable that carries the print attributes it is to be printed with.
 */
public interface AttributeSetPrintable extends Printable {
  PrintRequestAttributeSet getAttributeSet();
}
