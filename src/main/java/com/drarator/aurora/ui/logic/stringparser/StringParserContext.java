package com.drarator.aurora.ui.logic.stringparser;

/**
 * Where a parser's text is shown or typed. It carries nothing; parsers accept null.
 */
public class StringParserContext {
}
