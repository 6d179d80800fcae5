/*
 * PlotElementPopupBehavior implementation whose callbacks ignore popup mouse events and closing
 * notices alike.
 */
package com.drarator.aurora.ui.plugins.plot.control;

import java.awt.event.MouseEvent;

public class NoOpPlotElementPopupBehavior implements PlotElementPopupBehavior {

    @Override
    public void handlePopup(MouseEvent evt) {
        // empty
    }

    /**
     * Nothing needs releasing here, since handlePopup creates or shows nothing.
     */
    @Override
    public void closing() {
        // empty
    }

}
