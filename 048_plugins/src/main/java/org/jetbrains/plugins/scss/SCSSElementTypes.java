/*
 * Defines the SCSS tree node types: a file root whose parseContents parses the text of a chameleon
 * node with SCSSParser, and node kinds for variables, control statements, mixins, includes and
 * operations.
 */
package org.jetbrains.plugins.scss;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.ParsingContext;
import com.intellij.psi.impl.source.tree.SharedImplUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

import org.jetbrains.plugins.scss.parser.SCSSParser;

public interface SCSSElementTypes {
  /**
   * The root type looks up its language by class through Language.findInstance, so it is tied to
   * the registered SCSSLanguage instance.
   */
  IFileElementType SCSS_FILE = new IFileElementType("SCSS_FILE", Language.findInstance(SCSSLanguage.class)) {

    /**
     * @see IFileElementType#parseContents(com.intellij.lang.ASTNode)
     */
    public ASTNode parseContents(final ASTNode chameleon) {
      // The chameleon's whole text is parsed, from offset 0 to its length, so an empty file gives
      // the range 0 to 0.
      final CharSequence chars = chameleon.getChars();
      final PsiManager psiManager = chameleon.getPsi().getManager();

      // The lexer comes from the parser definition registered for this type's language, so parsing
      // depends on that registration being present, while the char table and manager are taken
      // from the node's own tree.
      final SCSSParser parser = new SCSSParser(new ParsingContext(SharedImplUtil.findCharTableByTree(chameleon)),
                                              SharedImplUtil.getManagerByTree(chameleon),
                                              ((ParserDefinition)(LanguageParserDefinitions.INSTANCE.forLanguage((getLanguage()))))
                                                .createLexer(psiManager.getProject()),
                                              chars,
                                              0,
                                              chars.length());


      return parser.parse();
    }
  };

  IElementType SCSS_VARIABLE = new SCSSElementType("SCSS_VARIABLE");
  IElementType SCSS_VARIABLE_DECLARATION = new SCSSElementType("SCSS_VARIABLE_DECLARATION");

  IElementType SCSS_IF_STATEMENT = new SCSSElementType("SCSS_IF_STATEMENT");
  IElementType SCSS_WHILE_STATEMENT = new SCSSElementType("SCSS_WHILE_STATEMENT");
  IElementType SCSS_FOR_STATEMENT = new SCSSElementType("SCSS_FOR_STATEMENT");
  IElementType SCSS_EXTEND_STATEMENT = new SCSSElementType("SCSS_EXTEND_STATEMENT");
  IElementType SCSS_WARN_STATEMENT = new SCSSElementType("SCSS_WARN_STATEMENT");
  IElementType SCSS_DEBUG_STATEMENT = new SCSSElementType("SCSS_DEBUG_STATEMENT");

  IElementType SCSS_INCLUDE = new SCSSElementType("SCSS_INCLUDE");
  IElementType SCSS_MIXIN_DECLARATION = new SCSSElementType("SCSS_MIXIN_DECLARATION");

  IElementType SCSS_OPERATION = new SCSSElementType("SCSS_OPERATION");
}
