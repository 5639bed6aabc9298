/*
 * Plugs Chameleon templates into the IDE's parsing: ChameleonLexer tokenizes the text,
 * ChameleonParser builds the tree under the FILE node type, createElement wraps each node in a PSI
 * class, and createFile makes the ChameleonFile root for the view provider.
 */
package com.jetbrains.pyramid.templates.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.pyramid.templates.lexer.ChameleonLexer;
import com.jetbrains.pyramid.templates.psi.ChameleonAttribute;
import com.jetbrains.pyramid.templates.psi.ChameleonElementTypes;
import com.jetbrains.pyramid.templates.psi.ChameleonFile;
import com.jetbrains.pyramid.templates.psi.ChameleonPsiElement;
import com.jetbrains.pyramid.templates.psi.ChameleonReferenceExpression;

import org.jetbrains.annotations.NotNull;

/**
 * Chameleon templates (.pt): the lexer, the parser and the PSI of their nodes.
 */
public class ChameleonParserDefinition implements ParserDefinition {
  @NotNull
  @Override
  public Lexer createLexer(Project project) {
    return new ChameleonLexer();
  }

  @Override
  public PsiParser createParser(Project project) {
    return new ChameleonParser();
  }

  @Override
  public IFileElementType getFileNodeType() {
    return ChameleonElementTypes.FILE;
  }

  @NotNull
  @Override
  public TokenSet getWhitespaceTokens() {
    // Only WHITE_SPACE is treated as whitespace, and no token type is reported as a comment or a
    // string literal.
    return TokenSet.create(TokenType.WHITE_SPACE);
  }

  @NotNull
  @Override
  public TokenSet getCommentTokens() {
    return TokenSet.EMPTY;
  }

  @NotNull
  @Override
  public TokenSet getStringLiteralElements() {
    return TokenSet.EMPTY;
  }

  @NotNull
  @Override
  public PsiElement createElement(ASTNode node) {
    // ATTRIBUTE and REFERENCE_EXPRESSION nodes get their own classes, and every other type,
    // SUBSTITUTION and PYTHON_BLOCK included, falls back to ChameleonPsiElement. A new type that
    // needs its own class must be checked above the fallback.
    if (node.getElementType() == ChameleonElementTypes.ATTRIBUTE) return new ChameleonAttribute(node);
    if (node.getElementType() == ChameleonElementTypes.REFERENCE_EXPRESSION) return new ChameleonReferenceExpression(node);
    return new ChameleonPsiElement(node);
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new ChameleonFile(viewProvider);
  }

  @Override
  public SpaceRequirements spaceExistenceTypeBetweenTokens(ASTNode left, ASTNode right) {
    // MAY places no space requirement between any two tokens, whatever their types.
    return SpaceRequirements.MAY;
  }
}
