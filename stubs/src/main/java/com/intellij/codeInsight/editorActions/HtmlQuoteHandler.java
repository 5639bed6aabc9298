// Stand-in for the IDE host: the HTML quote handler
package com.intellij.codeInsight.editorActions;

public class HtmlQuoteHandler {
  public static void setStyleQuoteHandler(QuoteHandler handler) { }
}
