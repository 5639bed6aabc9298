// Stand-in for the IDE host's Markdown plug-in: what Markdown gives for parsing (its lexer, parser and elements).
package org.intellij.plugins.markdown.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import org.intellij.plugins.markdown.lang.MarkdownElementTypes;
import org.intellij.plugins.markdown.lang.psi.impl.*;

public class MarkdownParserDefinition implements ParserDefinition {
  public static final MarkdownParserDefinition INSTANCE = new MarkdownParserDefinition();

  @Override public Lexer createLexer(Project project) { return new MarkdownLexer(); }
  @Override public PsiParser createParser(Project project) { return new MarkdownParser(); }
  @Override public IFileElementType getFileNodeType() { return MarkdownElementTypes.MARKDOWN_FILE; }
  @Override public TokenSet getCommentTokens() { return TokenSet.EMPTY; }
  @Override public TokenSet getStringLiteralElements() { return TokenSet.EMPTY; }
  @Override public PsiFile createFile(FileViewProvider viewProvider) { return new MarkdownFile(viewProvider); }

  @Override
  public PsiElement createElement(ASTNode node) {
    IElementType type = node.getElementType();
    if (type == MarkdownElementTypes.PARAGRAPH) return new MarkdownParagraph(node);
    if (type == MarkdownElementTypes.UNORDERED_LIST || type == MarkdownElementTypes.ORDERED_LIST) return new MarkdownList(node);
    if (type == MarkdownElementTypes.LIST_ITEM) return new MarkdownListItem(node);
    if (type == MarkdownElementTypes.TABLE) return new MarkdownTable(node);
    if (type == MarkdownElementTypes.ROW) return new MarkdownTableRow(node);
    if (type == MarkdownElementTypes.TABLE_SEPARATOR) return new MarkdownTableSeparatorRow(node);
    if (type == MarkdownElementTypes.SHORT_REFERENCE_LINK) return new MarkdownShortReferenceLink(node);
    if (type == MarkdownElementTypes.HTML_BLOCK) return new MarkdownHtmlBlock(node);
    // Only ATX_ types become headers here; the Markdown plug-in also makes setext headers into
    // header elements.
    if (type.toString().startsWith("ATX_")) return new MarkdownHeader(node);
    // Other types get the plain base element here, unlike the plug-in's own classes for code
    // fences, links and more.
    return new MarkdownCompositePsiElementBase(node);
  }
}
