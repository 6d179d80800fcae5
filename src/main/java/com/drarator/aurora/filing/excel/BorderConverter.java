/*
 * Converts an Apache POI cell edge style and a colour into a Swing Border that paints only one
 * edge of a cell. Each of the four public side methods passes its own BorderCreator to getBorder,
 * which chooses double, solid or dashed drawing from the style and derives a pixel thickness. Each
 * creator places that thickness on its own edge and sets the other three insets to zero. Styles
 * outside the handled set give null after a stack dump.
 */
package com.drarator.aurora.filing.excel;

import com.dordelio.swingutils.border.BorderUtils;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

import org.apache.poi.ss.usermodel.BorderStyle;

public class BorderConverter {
	/**
	 * Stateless creators shared by all calls, one per side, so the style rules in getBorder are
	 * written once and only the edge geometry differs.
	 */
	private static final BorderCreator TOP_BORDER_HELPER = new TopBorderCreator();
	private static final BorderCreator LEFT_BORDER_HELPER = new LeftBorderCreator();
	private static final BorderCreator BOTTOM_BORDER_HELPER = new BottomBorderCreator();
	private static final BorderCreator RIGHT_BORDER_HELPER = new RightBorderCreator();

	public static Border getTopBorder(BorderStyle borderStyle, Color borderColor) {
		return getBorder(borderStyle, borderColor, TOP_BORDER_HELPER);
	}
	
	public static Border getLeftBorder(BorderStyle borderStyle, Color borderColor) {
		return getBorder(borderStyle, borderColor, LEFT_BORDER_HELPER);
	}
	
	public static Border getBottomBorder(BorderStyle borderStyle, Color borderColor) {
		return getBorder(borderStyle, borderColor, BOTTOM_BORDER_HELPER);
	}
	
	public static Border getRightBorder(BorderStyle borderStyle, Color borderColor) {
		return getBorder(borderStyle, borderColor, RIGHT_BORDER_HELPER);
	}
	
	/**
	 * Example: MEDIUM_DASHED with the bottom creator passes the dashed check, gets thickness 2,
	 * and becomes a bottom dashed border with dash length 4 and gap 2.
	 */
	public static Border getBorder(BorderStyle borderStyle, Color borderColor, BorderCreator borderHelper) {
		
		/*
		 * Double line style is not supported in JTable.  Treat as special case.
		 */
		if (borderStyle == BorderStyle.DOUBLE) {
			return borderHelper.createDoubleLineBorder(borderColor);
		}
		
		boolean solidBorder = isSolidBorder(borderStyle);
		boolean dashedBorder = isDashedBorder(borderStyle);
		// Every other style, such as NONE or DOTTED, ends here: a stack trace is printed to
		// standard error and the caller receives null. A null style throws NullPointerException
		// earlier, in the switch inside isSolidBorder.
		if (! (solidBorder || dashedBorder)) {
			Thread.dumpStack();
			return null;
		}
		
		int borderThickness = getBorderThickness(borderStyle);
		
		if (solidBorder) {
			return borderHelper.createLineBorder(borderThickness, borderColor);
		}
		else {
			// Dash length 4 and gap 2 are the same for every dashed style; only the thickness
			// varies.
			return borderHelper.createDashedBorder(borderThickness, borderColor, 4, 2);
		}
	}
	
	private static boolean isSolidBorder(BorderStyle borderStyle) {
		switch (borderStyle) {
		case THIN:
		case MEDIUM:
		case THICK:
			return true;
			
		default:
			return false;
		}
	}
	
	private static boolean isDashedBorder(BorderStyle borderStyle) {
		switch (borderStyle) {
		case DASHED:
		case MEDIUM_DASHED:
			return true;
			
		default:
			return false;
		}
	}
	
	/**
	 * Only reached after getBorder has accepted the style as solid or dashed, so the zero default
	 * is never used as a drawn width.
	 */
	private static int getBorderThickness(BorderStyle borderStyle) {
		switch (borderStyle) {
		case THIN:
		case DASHED:
			return 1;
			
		case MEDIUM:
		case MEDIUM_DASHED:
			return 2;
			
		case THICK:
			return 3;
			
		default:
			return 0;
		}
	}
	
	private static interface BorderCreator {
		public Border createLineBorder(int borderThickness, Color borderColor);

		public Border createDoubleLineBorder(Color borderColor);

		public Border createDashedBorder(int dashThickness, Color dashColor, int dashLength, int dashSpacing);	
	}
	
	private static class TopBorderCreator implements BorderCreator {

		@Override
		public Border createLineBorder(int borderThickness, Color borderColor) {
			// Matte insets run top, left, bottom, right, so only the top edge gets the thickness.
			return BorderFactory.createMatteBorder(borderThickness, 0, 0, 0, borderColor);
		}

		@Override
		public Border createDoubleLineBorder(Color borderColor) {
			
			/*
			 * Simulate double line using top border and a spacer either created
			 * via a matte border, or via compound border of matte border and
			 * empty border.
			 */
			Border line = BorderFactory.createMatteBorder(1, 0, 0, 0, borderColor);
			// Line, one-pixel gap, line again: two one-pixel lines with one blank pixel between
			// them, three pixels deep whatever thickness a solid style would use.
			Border padding = BorderFactory.createEmptyBorder(1, 0, 0, 0);
			return BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(line, padding), line);
		}
		
		@Override
		public Border createDashedBorder(int dashThickness, Color dashColor,
				int dashLength, int dashSpacing) {
			// The bottom creator calls this same method with the two thickness arguments swapped.
			return BorderUtils.createTopBottomDashedBorder(dashThickness, 0, dashColor, dashLength, dashSpacing);
		}
	}

	private static class LeftBorderCreator implements BorderCreator {

		@Override
		public Border createLineBorder(int borderThickness, Color borderColor) {
			return BorderFactory.createMatteBorder(0, borderThickness, 0, 0, borderColor);
		}

		@Override
		public Border createDoubleLineBorder(Color borderColor) {

			/*
			 * Simulate double line using left border and a spacer either created
			 * via a matte border, or via compound border of matte border and
			 * empty border.
			 */
			Border line = BorderFactory.createMatteBorder(0, 1, 0, 0, borderColor);
			Border padding = BorderFactory.createEmptyBorder(0, 1, 0, 0);
			// Same three-pixel double line as the top creator, laid out along the left edge.
			return BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(line, padding), line);
		}

		@Override
		public Border createDashedBorder(int dashThickness, Color dashColor,
				int dashLength, int dashSpacing) {
			// The right creator calls this same method with the two thickness arguments swapped.
			return BorderUtils.createLeftRightDashedBorder(dashThickness, 0, dashColor, dashLength, dashSpacing);
		}
	}

	private static class BottomBorderCreator implements BorderCreator {

		@Override
		public Border createLineBorder(int borderThickness, Color borderColor) {
			return BorderFactory.createMatteBorder(0, 0, borderThickness, 0, borderColor);
		}

		@Override
		public Border createDoubleLineBorder(Color borderColor) {
			
			/*
			 * Simulate double line using bottom border and a spacer either created
			 * via a matte border, or via compound border of matte border and
			 * empty border.
			 */
			Border line = BorderFactory.createMatteBorder(0, 0, 1, 0, borderColor);
			Border padding = BorderFactory.createEmptyBorder(0, 0, 1, 0);
			return BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(line, padding), line);
		}
		
		@Override
		public Border createDashedBorder(int dashThickness, Color dashColor,
				int dashLength, int dashSpacing) {
			return BorderUtils.createTopBottomDashedBorder(0, dashThickness, dashColor, dashLength, dashSpacing);
		}
	}
	
	private static class RightBorderCreator implements BorderCreator {

		@Override
		public Border createLineBorder(int borderThickness, Color borderColor) {
			return BorderFactory.createMatteBorder(0, 0, 0, borderThickness, borderColor);
		}
		
		@Override
		public Border createDoubleLineBorder(Color borderColor) {

			/*
			 * Simulate double line using right border and a spacer either created
			 * via a matte border, or via compound border of matte border and
			 * empty border.
			 */
			Border line = BorderFactory.createMatteBorder(0, 0, 0, 1, borderColor);
			Border padding = BorderFactory.createEmptyBorder(0, 0, 0, 1);
			return BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(line, padding), line);
		}
		
		@Override
		public Border createDashedBorder(int dashThickness, Color dashColor,
				int dashLength, int dashSpacing) {
			return BorderUtils.createLeftRightDashedBorder(0, dashThickness, dashColor, dashLength, dashSpacing);
		}
	}
	
}
