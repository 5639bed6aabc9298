/*
 * Reuses the CSS parser definition but supplies the LESS lexer, the LESS file node type, the LESS
 * comment token set and LESSFileImpl as the file object. For any two adjacent nodes it reports
 * that a space may stand between them, whatever their types.
 */
package org.jetbrains.plugins.less.parser;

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
import org.jetbrains.plugins.less.LESSElementTypes;
import org.jetbrains.plugins.less.lexer.LESSLexer;
import org.jetbrains.plugins.less.psi.LESSFileImpl;

public class LESSParserDefinition extends CSSParserDefinition {

  @NotNull
  public Lexer createLexer(Project project) {
    return new LESSLexer();
  }

  public IFileElementType getFileNodeType() {
    return LESSElementTypes.LESS_FILE;
  }

  @NotNull
  public TokenSet getCommentTokens() {
    return LESSElementTypes.LESS_COMMENTS;
  }

  public PsiFile createFile(FileViewProvider viewProvider) {
    return new LESSFileImpl(viewProvider);
  }

  public ParserDefinition.SpaceRequirements spaceExistanceTypeBetweenTokens(ASTNode node1, ASTNode node2) {
    return ParserDefinition.SpaceRequirements.MAY;
  }
}
