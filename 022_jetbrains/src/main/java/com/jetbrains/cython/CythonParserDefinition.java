/*
 * Tells the IDE how to read Cython files. The Cython lexer and parser build the tree, and the
 * Cython language dialect supplies the file node type. Python's token sets decide what counts as
 * whitespace, comments and strings. Each PSI element is created by its node's own element type,
 * and every file root is a CythonFile over the file's view provider.
 */
package com.jetbrains.cython;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.cython.parser.CythonLexer;
import com.jetbrains.cython.parser.CythonParser;
import com.jetbrains.cython.psi.CythonFile;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyElementType;
import com.jetbrains.python.psi.PyStubElementType;

/**
 * The Cython language's lexer, parser and PSI: Python's with Cython's keywords, statements and declarations.
 */
public class CythonParserDefinition implements ParserDefinition {
  @Override
  public Lexer createLexer(Project project) {
    return new CythonLexer();
  }

  @Override
  public PsiParser createParser(Project project) {
    return new CythonParser();
  }

  @Override
  public IFileElementType getFileNodeType() {
    return CythonLanguageDialect.getInstance().getFileElementType();
  }

  @Override
  public TokenSet getWhitespaceTokens() {
    // Whitespace and line breaks are both whitespace tokens, so the tree builder passes over them
    // between elements.
    return PyTokenTypes.WHITESPACE_OR_LINEBREAK;
  }

  @Override
  public TokenSet getCommentTokens() {
    // Only end-of-line comments count as comment tokens.
    return TokenSet.create(PyTokenTypes.END_OF_LINE_COMMENT);
  }

  @Override
  public TokenSet getStringLiteralElements() {
    return PyTokenTypes.STRING_NODES;
  }

  /**
   * The node types make their elements: Cython's own and the Python ones that have PSI here.
   */
  @Override
  public PsiElement createElement(ASTNode node) {
    // Stub-backed types are tested first, and each builds its own element from the node.
    if (node.getElementType() instanceof PyStubElementType) {
      return ((PyStubElementType<?, ?>)node.getElementType()).createElement(node);
    }
    if (node.getElementType() instanceof PyElementType) {
      return ((PyElementType)node.getElementType()).createElement(node);
    }
    // A node type of neither kind gets no PSI element here.
    return null;
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new CythonFile(viewProvider);
  }
}
