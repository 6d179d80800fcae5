package com.drarator.aurora.ui.plugins.gantt.logic;

import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;

/**
 * The Gantt's row axis. Row i fills stripe i with its bar in the middle, so half a spacing lies
 * above and below each bar; a full spacing lies above the first bar and below the last, unless
 * half spacing is asked for there too.
 */
public class GanttAxisLogic extends AxisLogic<Integer> {
  private final GanttVerticalScaleModel _verticalScaleModel = new GanttVerticalScaleModel();
  private boolean _halfSpacingAtEnds;
  private int _stripeCount;

  public void setUseHalfSpacingAboveFirstStripeAndBelowLastStripe(boolean halfSpacing) {
    _halfSpacingAtEnds = halfSpacing;
  }

  public GanttVerticalScaleModel getVerticalScaleModel() {
    return _verticalScaleModel;
  }

  public void setStripeCount(int count) {
    _stripeCount = count;
  }

  /** The top of the row's stripe. */
  @Override
  public int toPixel(Integer row) {
    int endSpacing = _halfSpacingAtEnds ? 0 : _verticalScaleModel.getUnscaledSpacing() / 2;
    return endSpacing + row * _verticalScaleModel.getStripeHeight();
  }

  public int getBarTop(int row) {
    return toPixel(row) + _verticalScaleModel.getUnscaledSpacing() / 2;
  }

  @Override
  public int getLength() {
    return toPixel(_stripeCount) + toPixel(0);
  }
}
