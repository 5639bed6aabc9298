/*
 * Tells the platform how to handle CSS text: a CssLexer tokenizes it, the CSS whitespace and
 * comment token sets are skipped, and CssFileImpl becomes the file's PSI root under the CSS_FILE
 * node type. createParser and createElement return shared constants from PsiUtilBase rather than
 * CSS-specific objects.
 */
package com.intellij.lang.css;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.CssFileImpl;
import com.intellij.psi.css.impl.lexing.CssLexer;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiUtilBase;

import org.jetbrains.annotations.NotNull;

public class CSSParserDefinition implements ParserDefinition {

  @NotNull
  public Lexer createLexer(final Project project) {
    // Each call builds a new lexer, so callers never share lexer state.
    CssLexer lexer = new CssLexer();
    return lexer;
  }

  public IFileElementType getFileNodeType() {
    return CssElementTypes.CSS_FILE;
  }

  @NotNull
  public TokenSet getWhitespaceTokens() {
    return CssElementTypes.WHITESPACES;
  }

  @NotNull
  public TokenSet getCommentTokens() {
    return CssElementTypes.COMMENTS;
  }

  @NotNull
  public TokenSet getStringLiteralElements() {
    // No token type is treated as a string literal.
    return TokenSet.EMPTY;
  }

  @NotNull
  public PsiParser createParser(final Project project) {
    return PsiUtilBase.NULL_PARSER;
  }

  @NotNull
  public PsiElement createElement(ASTNode node) {
    return PsiUtilBase.NULL_PSI_ELEMENT;
  }

  public PsiFile createFile(FileViewProvider viewProvider) {
    return new CssFileImpl(viewProvider);
  }

  public SpaceRequirements spaceExistanceTypeBetweenTokens(ASTNode left, ASTNode right) {
    // Any two adjacent tokens may be written with or without whitespace between them; no pair is
    // forced either way.
    return SpaceRequirements.MAY;
  }

}
