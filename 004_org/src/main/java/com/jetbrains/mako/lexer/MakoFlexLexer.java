/*
 * Lexes Mako templates by wrapping the generated _MakoFlexLexer in a FlexAdapter and a merging
 * adapter, so adjacent tokens of the six listed types collapse into one. Token types are then
 * remapped by text, so with, as, print and exec are reported as Python keyword tokens.
 */
package com.jetbrains.mako.lexer;

import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.FlexLexer;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.MergingLexerAdapter;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.python.PyTokenTypes;

import org.jetbrains.annotations.NonNls;

public class MakoFlexLexer extends MergingLexerAdapter {
  @NonNls private static final String WITH_TYPE = "with";
  @NonNls private static final String AS_TYPE = "as";
  @NonNls private static final String PRINT_TYPE = "print";
  @NonNls private static final String EXEC_TYPE = "exec";

  /**
   * MergingLexerAdapter joins consecutive tokens of the same type from this set into one token, so
   * two adjacent TEMPLATE_CHARACTERS tokens become a single token.
   */
  public static final TokenSet TOKENS_TO_MERGE = TokenSet.create(
      MakoTokenTypes.ERROR,
      MakoTokenTypes.TEMPLATE_CHARACTERS,
      MakoTokenTypes.PYTHON_CODE,
      MakoTokenTypes.ATTR_VALUE,
      MakoTokenTypes.COMMENT,
      MakoTokenTypes.CONTROL_STRUCTURE
  );

  public MakoFlexLexer() {
    super(new FlexAdapter(new _MakoFlexLexer(null)), TOKENS_TO_MERGE);
  }

  @Override
  public IElementType getTokenType() {
    // The comparison uses the whole text of the current token, so only an exact match is remapped.
    // For example, "without" or "With" keeps the type the delegate gave it.
    final String tokenText = getTokenText();
    if (tokenText.equals(WITH_TYPE)) return PyTokenTypes.WITH_KEYWORD;
    if (tokenText.equals(AS_TYPE)) return PyTokenTypes.AS_KEYWORD;
    if (tokenText.equals(PRINT_TYPE)) return PyTokenTypes.PRINT_KEYWORD;
    if (tokenText.equals(EXEC_TYPE)) return PyTokenTypes.EXEC_KEYWORD;
    return super.getTokenType();
  }

  /**
   * Reaches through the merging adapter and the FlexAdapter to call reset on the generated lexer.
   * If either layer is of another type, nothing happens.
   */
  public void reset() {
    final Lexer delegate = getDelegate();
    if (delegate instanceof FlexAdapter) {
      final FlexLexer flex = ((FlexAdapter)delegate).getFlex();
      if (flex instanceof _MakoFlexLexer) {
        ((_MakoFlexLexer)flex).reset();
      }
    }
  }
}
