// Stand-in for the IDE host: the HTML lexer's style registry
package com.intellij.lexer;

public class HtmlLexer {
  public static void setStyleElementTypes(com.intellij.psi.tree.IElementType styleElementType, com.intellij.psi.tree.IElementType inlineStyleElementType) { }
}
