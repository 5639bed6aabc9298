// Stand-in for the IDE host: the HTML highlighting lexer's style registry
package com.intellij.lexer;

public class HtmlHighlightingLexer {
  public static void registerStyleFileType(com.intellij.openapi.fileTypes.FileType fileType) { }
}
