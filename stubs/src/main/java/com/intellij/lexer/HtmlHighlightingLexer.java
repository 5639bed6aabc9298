// Stand-in for the IDE host: the HTML highlighting lexer (no HTML is lexed here: it gives no tokens) and its style registry
package com.intellij.lexer;

public class HtmlHighlightingLexer extends LexerBase {
  private CharSequence myBuffer = "";
  private int myEnd;

  @Override public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) { myBuffer = buffer; myEnd = endOffset; }
  @Override public int getState() { return 0; }
  @Override public com.intellij.psi.tree.IElementType getTokenType() { return null; }
  @Override public int getTokenStart() { return myEnd; }
  @Override public int getTokenEnd() { return myEnd; }
  @Override public void advance() { }
  @Override public CharSequence getBufferSequence() { return myBuffer; }
  @Override public int getBufferEnd() { return myEnd; }

  public static void registerStyleFileType(com.intellij.openapi.fileTypes.FileType fileType) { }
}
