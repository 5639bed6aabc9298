// Stand-in for the IDE host: a node type whose contents are parsed when first reached, by the language's parser.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class ILazyParseableElementType extends IElementType {
  public ILazyParseableElementType(String debugName, Language language) {
    super(debugName, language);
  }

  /** Parses the text of the node; gives the first of the nodes that become its children. */
  public ASTNode parseContents(ASTNode chameleon) {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(getLanguage());
    if (definition == null) return null;
    PsiElement psi = chameleon.getPsi();
    Project project = psi == null ? null : psi.getProject();
    PsiBuilder builder = new PsiBuilderImpl(project, definition, definition.createLexer(project), chameleon.getChars());
    return definition.createParser(project).parse(this, builder).getFirstChildNode();
  }
}
