package org.jetbrains.plugins.less.lexer;

import com.intellij.lexer.FlexAdapter;

/**
 * The lexer of LESS files.
 */
public class LESSLexer extends FlexAdapter {
  public LESSLexer() {
    super(new _LESSLexer());
  }
}
