// Stand-in for the IDE host: lexer helpers.
package com.intellij.lexer;

public final class LexerUtil {
  public static String getTokenText(Lexer lexer) {
    return lexer.getTokenText();
  }
}
