/*
 * Tells the platform how to lex and parse Django templates. A flex-generated lexer splits the text
 * into tokens. An inline parser wraps the whole document parse in one root marker. Token sets
 * define whitespace, comments and string literals. Tag nodes become tag elements, every other node
 * goes to the expression factory, and each parsed file is wrapped as a Django template file.
 */
package com.jetbrains.django.lang.template.parsing;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.django.lang.template.parsing.lexer._DjangoTemplateFlexLexer;
import com.jetbrains.django.lang.template.parsing.parser.DjangoTemplateParsing;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;
import com.jetbrains.django.lang.template.psi.impl.DjangoExpressionASTFactory;
import com.jetbrains.django.lang.template.psi.impl.DjangoTagElementImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoTemplateFileImpl;

import java.io.Reader;

/**
 * Parsing of Django templates: the template lexer, and the tag parser under the file node.
 */
public class DjangoTemplateParserDefinition implements ParserDefinition {
  @Override
  public Lexer createLexer(Project project) {
    // The lexer is made without a reader; the adapter supplies the text to lex when it starts.
    return new FlexAdapter(new _DjangoTemplateFlexLexer((Reader)null));
  }

  @Override
  public PsiParser createParser(Project project) {
    return new PsiParser() {
      @Override
      public ASTNode parse(com.intellij.psi.tree.IElementType root, PsiBuilder builder) {
        // The root marker is opened before parsing and closed after it, so every node the tag
        // parser builds lies under the file node, and the tree is complete before getTreeBuilt.
        PsiBuilder.Marker file = builder.mark();
        new DjangoTemplateParsing(builder, DjangoTemplateParsing.DJANGO_TAG_PARSER_REGISTRY).parseDocument();
        file.done(root);
        return builder.getTreeBuilt();
      }
    };
  }

  @Override
  public IFileElementType getFileNodeType() {
    return DjangoTemplateElementTypes.DJANGO_TEMPLATE_FILE;
  }

  @Override
  public TokenSet getWhitespaceTokens() {
    return DjangoTemplateTokenTypes.WHITESPACES;
  }

  @Override
  public TokenSet getCommentTokens() {
    return DjangoTemplateTokenTypes.COMMENT_TOKENS;
  }

  @Override
  public TokenSet getStringLiteralElements() {
    return DjangoTemplateTokenTypes.STRING_LITERALS;
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    // Only XML_TAG nodes get the tag element class.
    if (node.getElementType() == DjangoTemplateElementTypes.XML_TAG) return new DjangoTagElementImpl(node);
    return DjangoExpressionASTFactory.create(node);
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new DjangoTemplateFileImpl(viewProvider);
  }
}
