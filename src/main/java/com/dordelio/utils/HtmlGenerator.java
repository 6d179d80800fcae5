package com.dordelio.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds escaped HTML text for Swing labels and tooltips.
 */
public class HtmlGenerator {
  private final List<String> _lines = new ArrayList<>();

  /** Adds each text as a line of its own. */
  public HtmlGenerator addTextMultiple(List<String> texts) {
    _lines.addAll(texts);
    return this;
  }

  public String generate() {
    StringBuilder html = new StringBuilder("<html>");
    for (int i = 0; i < _lines.size(); i++) {
      if (i > 0) {
        html.append("<br>");
      }
      html.append(escape(String.valueOf(_lines.get(i))));
    }
    return html.append("</html>").toString();
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
