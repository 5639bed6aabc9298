/*
 * Builds the SCSS token stream by running the generated _SCSSLexer through FlexAdapter and merging
 * runs of adjacent CSS_COMMENT tokens into one token.
 */
package org.jetbrains.plugins.scss.lexer;

import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.MergingLexerAdapter;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.io.Reader;

public class SCSSLexer extends MergingLexerAdapter {

  private static final TokenSet COMMENTS = TokenSet.create(new IElementType[]{CssElementTypes.CSS_COMMENT});
  
  public SCSSLexer() {
    super(new FlexAdapter(new _SCSSLexer((Reader)null)), COMMENTS);
  }

}
