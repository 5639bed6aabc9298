/*
 * Wires the Jinja2 lexer and parser into the Django template parser definition, keeping Django's
 * template file class but with a Jinja2 file node type and language.
 */
package com.jetbrains.jinja2.parsing;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.jetbrains.django.lang.template.parsing.DjangoTemplateParserDefinition;
import com.jetbrains.django.lang.template.psi.DjangoTemplateFile;
import com.jetbrains.jinja2.Jinja2Language;
import com.jetbrains.jinja2.lexer.Jinja2Lexer;

/**
 * Parsing of Jinja2 templates: the Jinja2 lexer and parser, and Django's template PSI.
 */
public class Jinja2ParserDefinition extends DjangoTemplateParserDefinition {
  @Override
  public Lexer createLexer(Project project) {
    return new Jinja2Lexer();
  }

  @Override
  public PsiParser createParser(Project project) {
    // Wraps the whole document in one root node of the requested type: a marker is opened before
    // parsing and closed with root afterwards, so every node Jinja2TemplateParsing makes ends up
    // inside it.
    return new PsiParser() {
      @Override
      public ASTNode parse(IElementType root, PsiBuilder builder) {
        PsiBuilder.Marker file = builder.mark();
        new Jinja2TemplateParsing(builder).parseDocument();
        file.done(root);
        return builder.getTreeBuilt();
      }
    };
  }

  @Override
  public IFileElementType getFileNodeType() {
    return Jinja2ElementTypes.JINJA2_TEMPLATE_FILE;
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    // The Django template file class, created for the Jinja2 language.
    return new DjangoTemplateFile(viewProvider, Jinja2Language.INSTANCE);
  }
}
