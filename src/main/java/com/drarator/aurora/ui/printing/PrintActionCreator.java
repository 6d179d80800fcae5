/*
 * Wraps a Swing action so it runs only once AuroraPrintManager reports that initialization is
 * complete. Otherwise it shows a warning over the event's parent window. The name and small icon
 * are copied once, at creation.
 */
package com.drarator.aurora.ui.printing;

import com.dordelio.swingutils.event.SimpleAction;
import com.dordelio.swingutils.window.WindowUtils;

import java.awt.Window;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.JOptionPane;

public class PrintActionCreator {
    private static final String[] PROPERTIES_TO_COPY = { Action.NAME, Action.SMALL_ICON };

    public static Action create(Action action) {
        SimpleAction wrapper = new SimpleAction(evt -> {
           // Checked on each event, so wrappers created before the background start finishes begin
           // working once it does.
           if (AuroraPrintManager.isInitialized()) {
                action.actionPerformed(evt);
            } else {
                Window parent = WindowUtils.getParentWindow(evt);
                String message = "The printing functionality failed to initialize so printing has been disabled";
                JOptionPane.showMessageDialog(parent, message, "Printing Disabled", JOptionPane.WARNING_MESSAGE);
            }
        });

        // A key the wrapped action lacks gives null from getValue, and that null is what is
        // copied.
        Arrays.stream(PROPERTIES_TO_COPY).forEach(key -> wrapper.putValue(key, action.getValue(key)));

        return wrapper;
    }
}
