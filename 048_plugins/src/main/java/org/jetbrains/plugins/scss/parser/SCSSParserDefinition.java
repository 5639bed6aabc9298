/*
 * Adapts the CSS parser definition to SCSS. The lexer, file node type, comment token set and file
 * PSI come from SCSS classes, and everything else is inherited from the CSS definition.
 */
package org.jetbrains.plugins.scss.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.css.CSSParserDefinition;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.scss.SCSSElementTypes;
import org.jetbrains.plugins.scss.lexer.SCSSLexer;
import org.jetbrains.plugins.scss.lexer.SCSSTokenTypes;
import org.jetbrains.plugins.scss.psi.SCSSFileImpl;

public class SCSSParserDefinition extends CSSParserDefinition {

  @Override
  @NotNull
  public Lexer createLexer(Project project) {
    return new SCSSLexer();
  }

  @Override
  public IFileElementType getFileNodeType() {
    return SCSSElementTypes.SCSS_FILE;
  }

  @Override
  @NotNull
  public TokenSet getCommentTokens() {
    return SCSSTokenTypes.COMMENTS;
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new SCSSFileImpl(viewProvider);
  }

  /**
   * Returns MAY for every pair of nodes, so no pair of tokens is ever reported as requiring or
   * forbidding whitespace between them.
   */
  @Override
  public ParserDefinition.SpaceRequirements spaceExistanceTypeBetweenTokens(ASTNode left, ASTNode right) {
    return ParserDefinition.SpaceRequirements.MAY;
  }
}
