package org.jetbrains.plugins.less.lexer;

import com.intellij.psi.css.impl.lexing._CssLexer;
import com.intellij.psi.tree.IElementType;

/**
 * The CSS lexer with the LESS tokens: a variable (@name, where the name is no CSS at-rule) and a line comment (//).
 */
public class _LESSLexer extends _CssLexer {
  protected IElementType dialectToken(char c) {
    if (c == '/' && charAt(myStart + 1) == '/') {
      myEnd = myStart + 2;
      while (myEnd < myBufferEnd && charAt(myEnd) != '\n') myEnd++;
      return LESSTokenTypes.COMMENT;
    }
    if (c == '@' && isNameAt(myStart + 1)) {
      int end = nameEnd(myStart + 2);
      String name = myBuffer.subSequence(myStart + 1, end).toString().toLowerCase();
      if (name.equals("import") || name.equals("media") || name.equals("page") || name.equals("font-face") || name.equals("charset")
          || name.equals("namespace")) {
        return null;
      }
      myEnd = end;
      return LESSTokenTypes.VARIABLE;
    }
    return null;
  }
}
