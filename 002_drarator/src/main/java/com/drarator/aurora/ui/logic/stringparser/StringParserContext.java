package com.drarator.aurora.ui.logic.stringparser;

/**
 * Where a parser's text is shown or typed. It carries nothing yet; parsers accept null.
 */
public class StringParserContext {
}
