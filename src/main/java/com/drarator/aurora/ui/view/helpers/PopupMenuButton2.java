/*
 * A split button that lays out a text-and-icon label, a vertical separator and a painted
 * down-arrow side by side inside one JButton. Mouse presses at or right of the separator's x
 * position open a popup menu obtained from a provider function, while releases left of it fire the
 * supplied action listener, and right-button events are ignored. The separator is given the
 * look-and-feel separator colors while the model reports rollover and the button background
 * otherwise, so it shows only on hover. Preferred and maximum size are the summed child widths and
 * tallest child height plus insets.
 */
package com.drarator.aurora.ui.view.helpers;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.drarator.boeing.ui.view.displayscale.ResizableIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PopupMenuButton2 extends JButton {
	private static final long serialVersionUID = -3549289807621752898L;
	/**
	 * Arrow triangle size in pixels, used both as the icon's reported size and as the clip when
	 * painting it.
	 */
	private static final int ARROW_WIDTH = 8;
	private static final int ARROW_HEIGHT = 5;

	private JLabel _mainLabel;
	private JSeparator _separator;
	private JLabel _arrowLabel;

	/**
	 * Wraps the fixed menu in a constant function so both constructors share one path, which means
	 * the same menu instance is shown on every opening press.
	 */
	public PopupMenuButton2(String text, Icon icon, JPopupMenu menu,
			ActionListener actionListener) {
		initComponents(text, icon);
		initListeners(Functions.constant(menu), actionListener);
	}

	/**
	 * The provider is applied to null on each press that opens a menu, so it may build a new menu
	 * each time, and it must not return null because show is called on the result.
	 */
	public PopupMenuButton2(String text, Icon icon,
			Function<Object, JPopupMenu> menuProvider,
			ActionListener actionListener) {
		initComponents(text, icon);
		initListeners(menuProvider, actionListener);
	}

	public Icon getMainIcon() {
		return _mainLabel.getIcon();
	}

	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		if (_mainLabel.getIcon() instanceof ResizableIcon) {
			// Only resizable icons follow the enabled state of the label
			_mainLabel.setEnabled(b);
		}
		// The arrow label keeps drawing the same icon when disabled, but the icon reads the
		// label's enabled state and paints dark gray when enabled and gray when disabled.
		_arrowLabel.setEnabled(b);
	}

	private void initComponents(String text, Icon icon) {
		_mainLabel = new JLabel(text, icon, SwingConstants.LEADING) {
			@Override
			public Icon getDisabledIcon() {
				// Suppress default gray-out behavior on icon
				return getIcon();
			}
		};
		final Icon arrowIcon = createArrowIcon();
		_arrowLabel = new JLabel(arrowIcon) {
			@Override
			public Icon getDisabledIcon() {
				// Use our custom icon always, even when disabled
				return arrowIcon;
			}
		};

		// Child order matters: the separator's x position is the boundary between the action area
		// and the menu area.
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(_mainLabel);
		add(Box.createHorizontalStrut(2));
		add(_separator = new JSeparator(JSeparator.VERTICAL));
		add(Box.createHorizontalStrut(2));
		add(_arrowLabel);
	}

	private void initListeners(
			final Function<Object, JPopupMenu> menuProvider,
			final ActionListener actionListener) {
		this.addMouseListener(new MouseAdapter() {
			// Remembers the last menu shown, so a press while that menu is still visible does not
			// open it a second time.
			private JPopupMenu _previousMenu;

			@Override
			public void mouseReleased(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					return;
				}
				// The action fires on release rather than press, and only left of the separator,
				// so the strut before it still counts as part of the action area.
				if (isEnabled() && e.getX() < _separator.getX()) {
					actionListener
							.actionPerformed(new ActionEvent(
									PopupMenuButton2.this, -1,
									getActionCommand()));
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					return;
				}

				// The popup menu portion opens on mouse press, unless the
				// previously shown menu is still visible.
				if (isEnabled() && e.getX() >= _separator.getX()) {
					if (_previousMenu == null || !_previousMenu.isVisible()) {
						JPopupMenu menu = _previousMenu = menuProvider
								.apply(null);
						// The source is this button, so the menu opens under its bottom-left
						// corner at (0, height).
						Component component = (Component) e.getSource();
						int x = 0;
						int y = component.getHeight();
						menu.show(component, x, y);
					}
				}
			}
		});

		// Initialize separator colors to match background
		Color bg = getBackground();
		// Starting with both colors equal to the background hides the separator until the first
		// rollover change.
		_separator.setBackground(bg);
		_separator.setForeground(bg);
		// Hook for receiving mouse state change events
		model.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// When mouse is hovering over button, use separator colors for
				// the separator. Otherwise use same color as background.
				if (model.isRollover()) {
					Color bg = UIManager.getDefaults().getColor(
							"Separator.background");
					Color fg = UIManager.getDefaults().getColor(
							"Separator.foreground");
					_separator.setBackground(bg);
					_separator.setForeground(fg);
				} else {
					Color bg = getBackground();
					_separator.setBackground(bg);
					_separator.setForeground(bg);
				}
			}
		});
	}

	/**
	 * Making maximum equal to preferred keeps box-style parent layouts from stretching the button.
	 */
	@Override
	public Dimension getMaximumSize() {
		return getPreferredSize();
	}

	@Override
	public Dimension getPreferredSize() {
		// Ensure the assembled button is only as big as necessary.
		int width = 0;
		int height = 0;
		// The two 2-pixel struts are summed too; for example a 60-pixel label, two struts, the
		// separator's width and the 8-pixel arrow add up to 72 plus the separator width, before
		// insets.
		for (Component c : getComponents()) {
			Dimension ps = c.getPreferredSize();
			width += ps.width;
			height = Math.max(height, ps.height);
		}
		Insets insets = getInsets();
		return new Dimension(insets.left + width + insets.right, insets.top
				+ height + insets.bottom);
	}

	private static Icon createArrowIcon() {
		return new Icon() {
			@Override
			public void paintIcon(Component c, Graphics g, int x, int y) {
				// The created graphics copy is translated to (x, y) and clipped to the arrow box,
				// and disposing it leaves the caller's graphics unchanged.
				Graphics2D g2 = (Graphics2D) g
						.create(x, y, ARROW_WIDTH, ARROW_HEIGHT);
				g2.setColor(c.isEnabled() ? Color.darkGray : Color.gray);
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
				// Zeroed arrays plus these three entries give points (0,0), (8,0) and (4,5), a
				// downward triangle.
				int[] ys = new int[3];
				ys[2] = ARROW_HEIGHT;
				int[] xs = new int[3];
				xs[1] = ARROW_WIDTH;
				xs[2] = ARROW_WIDTH / 2;
				g2.fillPolygon(xs, ys, xs.length);
				g2.dispose();
			}

			@Override
			public int getIconWidth() {
				return ARROW_WIDTH;
			}

			@Override
			public int getIconHeight() {
				return ARROW_HEIGHT;
			}
		};
	}
}
