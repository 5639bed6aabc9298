// Stand-in for the IDE host: colours a language's tokens.
package com.intellij.openapi.fileTypes;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.tree.IElementType;

public interface SyntaxHighlighter {
  SyntaxHighlighterProvider PROVIDER = SyntaxHighlighterFactory::getSyntaxHighlighter;

  Lexer getHighlightingLexer();

  TextAttributesKey[] getTokenHighlights(IElementType tokenType);
}
