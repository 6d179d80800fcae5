package com.dordelio.swingutils.event;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.text.JTextComponent;

 /**
 * Convenience methods for attaching frequently needed Swing event listeners.
 */
public class EventListenerUtils {


    /**
     * Adds a focus listener to the given component that calls the given Runnable when the component loses focus.
     * @param onFocusLost A function called on focus lost
     */
    public static void addFocusLostListener(Component component, Runnable onFocusLost) {
        // No reference to the listener is kept or returned, so it cannot be removed later; use
        // createFocusLostListener when removal is needed.
        component.addFocusListener(createFocusLostListener(onFocusLost));
    }

    /**
     * Creates a FocusListener with a focus lost event.
     * @param onFocusLost Function called on focus lost
     * @return The new FocusListener
     */
    public static FocusListener createFocusLostListener(Runnable onFocusLost) {
        return new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Runs on every focus loss, including temporary ones such as switching to another
                // window, because FocusEvent.isTemporary() is not checked.
                onFocusLost.run();
            }
        };
    }

    /**
     * Adds a focus listener to the given component that passes the focus lost event to the given consumer.
     * @param onFocusLost Function called on focus lost
     */
    public static void addFocusLostListener(Component component, Consumer<FocusEvent> onFocusLost) {
        component.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                onFocusLost.accept(e);
            }
        });
    }

    /**
     * Creates and attaches an item selected listener to a combo box widget.
     * This listener only reacts to SELECTED state changes, ignoring deselection events.
     * @param cbxWidget The combo box to add a listener to
     * @param onSelection The function to call when an item gets selected
     */
    public static void addItemSelectedListener(JComboBox<?> cbxWidget, Runnable onSelection) {
        cbxWidget.addItemListener(EventListenerUtils.createItemSelectedListener(onSelection));
    }


    /**
     * Creates an item selected listener for a combo box widget.
     * See addItemSelectedListener(JComboBox<?>, Runnable) for more details.
     * @param onSelection The function to call when an item gets selected
     * @return A new ItemListener
     */
    public static ItemListener createItemSelectedListener(Runnable onSelection) {
        return (ItemEvent evt) -> {
            // A selection change fires DESELECTED for the old item and then SELECTED for the new
            // one, so this filter makes onSelection run once per change instead of twice.
            if (evt.getStateChange() == ItemEvent.SELECTED)
                onSelection.run();
        };
    }

    /**
     * Creates and attaches an item selected listener to a combo box widget.
     * This differs from the Runnable overload in that the selected item is passed into the consumer.
     * Only SELECTED state changes are handled, deselection events are ignored.
     * @param cbxWidget The combo box to add a listener to
     * @param onSelection The function to call when an item gets selected
     */
    public static <T> void addItemSelectedListener(JComboBox<T> cbxWidget, Consumer<T> onSelection) {
        cbxWidget.addItemListener(EventListenerUtils.createItemSelectedListener(onSelection));
    }


    /**
     * Creates an item selected listener for a combo box widget.
     * See addItemSelectedListener(JComboBox<T>, Consumer<T>) for more details.
     * @param onSelection The function to call when an item gets selected
     * @return A new ItemListener
     */
    public static <T> ItemListener createItemSelectedListener(Consumer<T> onSelection) {
        return (ItemEvent evt) -> {
            if (evt.getStateChange() == ItemEvent.SELECTED)
                onSelection.accept((T) evt.getItem());
        };
    }

    /**
     * Creates and attaches a selection listener to a check box widget, which calls the
     * given callback with the current selection state on value change.
     */
    public static void addCheckBoxListener(JCheckBox cbxWidget, Consumer<Boolean> onCheckboxChanged) {
        // Fires for both checking and unchecking, and also for setSelected calls made by code.
        // isSelected() gives the state after the change.
        cbxWidget.addItemListener((ItemEvent evt) -> {
            onCheckboxChanged.accept(cbxWidget.isSelected());
        });
    }


    /**
     * Creates and attaches a selection listener to a check box menu item, which calls the
     * given callback on value change.
     */
    public static void addCheckBoxMenuItemListener(JCheckBoxMenuItem checkMenuItem, Consumer<Boolean> onCheckboxChanged) {
        // Fires for both states and for changes made by code, just like addCheckBoxListener.
        checkMenuItem.addItemListener((ItemEvent evt) -> {
            onCheckboxChanged.accept(checkMenuItem.isSelected());
        });
    }

    /**
     * Creates and attaches a listener on a text field, which calls the given callback when the enter key is pressed.
     * See also addStandardTextInputChangeListeners.
     */
    public static void addEnterKeyPressedListener(JTextField textField, Runnable keyPressed) {
        textField.addActionListener((ActionEvent evt) -> {
            keyPressed.run();
        });
    }

    /**
     * Attaches the following listeners to detect the completion of user input on a text field:
     * (1) focus lost listener on the field itself, and
     * (2) an action listener on the field (which is called when the enter key is pressed)
     * @param textField The text field to add listeners to
     */
    public static void addStandardTextInputChangeListeners(JTextField textField, Runnable updated) {
        // One edit can trigger both listeners. Pressing Enter and then tabbing away calls updated
        // twice, so it should tolerate repeated calls.
        addFocusLostListener(textField, updated);
        addEnterKeyPressedListener(textField, updated);
    }

    /**
     * Catches hyperlink activation events on the specified editor pane.
     */
    public static void addHyperlinkActivatedListener(JEditorPane editorPane, Runnable onActivated) {
        editorPane.addHyperlinkListener((HyperlinkEvent evt) -> {
            if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                onActivated.run();
            }
        });
    }

    /**
     * Catches hyperlink activation events on the specified editor pane.
     * This version provides access to the hyperlink description for further processing.
     */
    public static void addHyperlinkActivatedListener(JEditorPane editorPane, Consumer<String> onActivated) {
        editorPane.addHyperlinkListener((HyperlinkEvent evt) -> {
            if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                onActivated.accept(evt.getDescription());
            }
        });
    }

    /**
     * Creates and attaches a document change listener to a text component that calls the given Runnable whenever
     * document was modified (i.e. either text input or removal).
     */
    public static void addTextChangedListener(JTextComponent textField, Runnable onChanged) {
        // The listener stays on the document that is current now. If setDocument later replaces
        // it, no further changes are reported.
        textField.getDocument().addDocumentListener(createDocumentListener(onChanged));
    }

    /**
     * Creates a DocumentListener that calls the given Runnable whenever
     * document was modified (i.e. either text input or removal),
     * but not on attribute changes.
     */
    public static DocumentListener createDocumentListener(Runnable onChanged) {
        return new DocumentListener() {
            public void removeUpdate(DocumentEvent evt) {
                // setText on a field that already holds text removes and then inserts, so
                // onChanged runs twice for one setText. The callback must not modify the document,
                // because Swing rejects changes made during a notification.
                onChanged.run();
            }
            public void insertUpdate(DocumentEvent changeEvt) {
                onChanged.run();
            }
            // don't listen to style changes
            public void changedUpdate(DocumentEvent changeEvt) {
            }
        };
    }

    /**
     * Adds an 'ancestor added' listener to the specified component. The callback is only called once.
     */
    public static void addAncestorAddedListener(JComponent component, Runnable afterInit) {
        component.addAncestorListener(new AncestorAdapter() {
            @Override
            public void ancestorAdded(AncestorEvent evt) {
                // The listener is removed before afterInit runs. A re-add triggered inside
                // afterInit cannot run it again, and it stays removed even if afterInit throws.
                component.removeAncestorListener(this);
                afterInit.run();
            }
        });
    }

    /**
     * Adds a mouse listener to a component that calls the given Runnable on a single left click, ignoring any other mouse buttons.
     */
    public static void addSingleLeftClickListener(Component component, Runnable onClick) {
        addSingleLeftClickListener(component, evt -> onClick.run());
    }

    /**
     * Adds a mouse listener to a component that calls the given consumer on a single left click, ignoring any other mouse buttons.
     */
    public static void addSingleLeftClickListener(Component component, Consumer<MouseEvent> onClick) {
        // A double click also delivers a first mouseClicked with count 1. Adding both single and
        // double listeners therefore fires both; use addDistinctLeftClickListeners for that case.
        EventListenerUtils.addLeftClickListener(component, 1, onClick);
    }

    /**
     * Adds a mouse listener to a component that calls the given Runnable on a double left click, ignoring any other mouse buttons.
     */
    public static void addDoubleLeftClickListener(Component component, Runnable onDoubleClick) {
        addDoubleLeftClickListener(component, evt -> onDoubleClick.run());
    }

    /**
     * Adds a mouse listener to a component that calls the given consumer on a double left click, ignoring any other mouse buttons.
     */
    public static void addDoubleLeftClickListener(Component component, Consumer<MouseEvent> onDoubleClick) {
        EventListenerUtils.addLeftClickListener(component, 2, onDoubleClick);
    }

    /**
     * Adds a mouse listener to a component that calls the given Runnables on a single click and a double click respectively,
     * ignoring any other mouse buttons.
     */
    public static void addDistinctLeftClickListeners(Component component, Runnable onSingleClick, Runnable onDoubleClick) {
        addDistinctLeftClickListeners(component, evt -> onSingleClick.run(), evt -> onDoubleClick.run());
    }

    /**
     * Adds a mouse listener to a component that calls the given consumers on a single click and a double click respectively,
     * ignoring any other mouse buttons.
     */
    public static void addDistinctLeftClickListeners(Component component, Consumer<MouseEvent> onSingleClick, Consumer<MouseEvent> onDoubleClick) {
        // Events from all buttons still reach the disambiguator. The left-button check happens
        // inside each callback.
        MouseClickDisambiguator mouseClickDisambiguator = new MouseClickDisambiguator();

        mouseClickDisambiguator.setSingleClickCallback(evt -> {
            if (SwingUtilities.isLeftMouseButton(evt)) {
                onSingleClick.accept(evt);
            }
        });
        mouseClickDisambiguator.setDoubleClickCallback(evt -> {
            if (SwingUtilities.isLeftMouseButton(evt)) {
                onDoubleClick.accept(evt);
            }
        });
        component.addMouseListener(mouseClickDisambiguator);
    }

    /**
     * Catches a button click event and calls the given callback.
     */
    public static void addButtonClickedListener(AbstractButton btnWidget, Runnable onClicked) {
        btnWidget.addActionListener((ActionEvent e) -> {
            onClicked.run();
        });
    }

    /**
     * Catches a list selection event on a JList and calls the given callback once the selection has stopped changing.
     */
    public static void addListSelectionListener(JList<?> listWidget, Runnable onSelectionChanged) {
        // The listener is bound to the selection model that is current now; a later
        // setSelectionModel call is not followed.
        EventListenerUtils.addListSelectionModelListener(listWidget.getSelectionModel(), onSelectionChanged);
    }

    /**
     * Catches a selection event on a JTable and calls the given callback once the selection has stopped changing.
     */
    public static void addTableSelectionListener(JTable tblWidget, Runnable onSelectionChanged) {
        // A JTable's getSelectionModel() is its row selection model, so column-only selection
        // changes are not reported.
        EventListenerUtils.addListSelectionModelListener(tblWidget.getSelectionModel(), onSelectionChanged);
    }

    /**
     * Catches a window close event and calls the given callback.
     * Does not dispose the window.
     */
    public static void addWindowClosedListener(Window wndWidget, Runnable onWindowClosed) {
        addWindowClosedListener(wndWidget, onWindowClosed, false);
    }

    /**
     * Catches a window close event and calls the given callback.
     * If so specified, disposes the window.
     */
    public static void addWindowClosedListener(Window wndWidget, Runnable onWindowClosed, boolean disposeOnClose) {
        wndWidget.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                // windowClosed is only delivered after the window is disposed. Without
                // disposeOnClose, onWindowClosed runs only if something else disposes the window;
                // hiding it is not enough.
                if (disposeOnClose) {
                    evt.getWindow().dispose();
                }
            }

            @Override
            public void windowClosed(WindowEvent evt) {
                // Runs on any dispose, including calls made by code, not only when the user closes
                // the window.
                onWindowClosed.run();
            }
        });
    }

    /**
     * Catches a tab selection event and calls the given callback.
     */
    public static void addTabSelectedListener(JTabbedPane tabOwner, Runnable onSelectionChanged) {
        tabOwner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                // Fires on every change of the selected tab, including setSelectedIndex calls and
                // selection shifts caused by removing tabs.
                onSelectionChanged.run();
            }
        });
    }


    /**
     * Catches a component resized event and calls the given callback.
     */
    public static void addComponentResizedListener(Component component, Runnable onResized) {
        component.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent evt) {
                // Also fires for size changes made by code and by layout, not only for user
                // resizing.
                onResized.run();
            }
        });
    }



    /**
     * Catches a list selection event and calls the given callback if the selection value has stopped changing.
     */
    private static void addListSelectionModelListener(ListSelectionModel listSelectionModel, Runnable onSelectionChanged) {
        listSelectionModel.addListSelectionListener((ListSelectionEvent evt) -> {
            if (!evt.getValueIsAdjusting()) { // ignore intermediate events while the selection is still changing
                onSelectionChanged.run();
            }
        });
    }

    /**
     * Adds a mouse listener to a component that calls the given consumer on the given number of left clicks, ignoring any other mouse buttons.
     */
    private static void addLeftClickListener(Component component, int numClicks, Consumer<MouseEvent> onClick) {
        component.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                // The click count must match exactly. A triple click reaches neither the
                // single-click nor the double-click listener.
                if (SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() == numClicks) {
                    onClick.accept(evt);
                }
            }
        });
    }

}
