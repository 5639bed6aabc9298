/*
 * Defines the LESS comment token set, the file element type that parses a whole LESS file, and the
 * element types for variables, declarations, indexes, operations and mixins. Parsing a file builds
 * one LESSParser over the full text of the file node, taking the lexer from whatever parser
 * definition is registered for the LESS language.
 */
package org.jetbrains.plugins.less;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.psi.PsiManager;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.impl.source.ParsingContext;
import com.intellij.psi.impl.source.tree.SharedImplUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.plugins.less.lexer.LESSTokenTypes;
import org.jetbrains.plugins.less.parser.LESSParser;

public interface LESSElementTypes {
  /**
   * Joins the CSS comment tokens with the LESS COMMENT token, so either kind counts as a comment.
   */
  TokenSet LESS_COMMENTS = TokenSet.orSet(CssElementTypes.COMMENTS, TokenSet.create(LESSTokenTypes.COMMENT));

  IFileElementType LESS_FILE = new IFileElementType("LESS_FILE", Language.findInstance(LESSLanguage.class)) {
    // Parses the whole text of the node, offset 0 up to chars.length(), so an empty file gives a
    // range of 0 to 0.
    public ASTNode parseContents(ASTNode chameleon) {
      CharSequence chars = chameleon.getChars();
      PsiManager manager = chameleon.getPsi().getManager();
      // The char table and manager come from the node's tree, while the lexer comes from the
      // parser definition registered for getLanguage().
      final LESSParser parser =
        new LESSParser(new ParsingContext(SharedImplUtil.findCharTableByTree(chameleon)), SharedImplUtil.getManagerByTree(chameleon),
                      LanguageParserDefinitions.INSTANCE.forLanguage(getLanguage()).createLexer(manager.getProject()), chars, 0,
                      chars.length());
      return parser.parse();
    }
  };

  IElementType LESS_VARIABLE = new LESSElementType("LESS_VARIABLE");
  IElementType LESS_VARIABLE_DECLARATION = new LESSElementType("LESS_VARIABLE_DECLARATION");
  IElementType LESS_INDEX = new LESSElementType("LESS_INDEX");
  IElementType LESS_OPERATION = new LESSElementType("LESS_OPERATION");
  /**
   * Unlike the four above, this one is created as a LESSTokenType.
   */
  IElementType LESS_MIXIN = new LESSTokenType("LESS_MIXIN");
}
