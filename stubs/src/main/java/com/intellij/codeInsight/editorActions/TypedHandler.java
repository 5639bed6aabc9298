// Stand-in for the IDE host: the typing handler's quote registry
package com.intellij.codeInsight.editorActions;

public class TypedHandler {
  public static void registerQuoteHandler(com.intellij.openapi.fileTypes.FileType fileType, QuoteHandler handler) { }
}
