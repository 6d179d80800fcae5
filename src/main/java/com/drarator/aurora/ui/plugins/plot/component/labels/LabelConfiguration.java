package com.drarator.aurora.ui.plugins.plot.component.labels;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * One label of the plot's elements: entries of a label function and a font, drawn one after the
 * other. The i-th function uses the i-th font item, or the last one when there are fewer.
 */
public class LabelConfiguration {
  private List<Function<GuiModelElementWrapper, String>> _functions = new ArrayList<>();
  private List<FontItem> _fontItems = new ArrayList<>();

  public List<Function<GuiModelElementWrapper, String>> getFunctions() {
    return _functions;
  }

  public List<FontItem> getFontItems() {
    return _fontItems;
  }

  /** Replaces the entries with copies of the lists given. */
  public void updateEntries(List<? extends Function<GuiModelElementWrapper, String>> functions, List<FontItem> fontItems) {
    _functions = new ArrayList<>(functions);
    _fontItems = new ArrayList<>(fontItems);
  }

  public void addEntry(Function<GuiModelElementWrapper, String> function, FontItem fontItem) {
    _functions.add(function);
    _fontItems.add(fontItem);
  }

  /**
   * A label font, and the smallest size it may shrink to when a row is too low for it.
   */
  public static class FontItem {
    private final Font _font;
    private final double _shrinkFontSize;

    public FontItem(Font font, double shrinkFontSize) {
      _font = font;
      _shrinkFontSize = shrinkFontSize;
    }

    public Font getFont() {
      return _font;
    }

    public double getShrinkFontSize() {
      return _shrinkFontSize;
    }
  }
}
