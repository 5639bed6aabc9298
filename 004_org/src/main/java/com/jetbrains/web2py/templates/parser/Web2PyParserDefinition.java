/*
 * Connects the web2py template language to the platform: the indenting lexer for parsing, the tag
 * parser, the file node type and the PSI factory. The whitespace set and end-of-line Python
 * comments declared here are tokens the parser builder steps over. One AST factory, created with
 * the definition, makes the PSI element for every node.
 */
package com.jetbrains.web2py.templates.parser;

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
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.web2py.templates.lexer.Web2PyIndentingLexer;
import com.jetbrains.web2py.templates.lexer.Web2PyTokenTypes;
import com.jetbrains.web2py.templates.psi.Web2PyElementTypes;
import com.jetbrains.web2py.templates.psi.Web2PyFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Web2PyParserDefinition implements ParserDefinition, Web2PyElementTypes, Web2PyTokenTypes {

    private final Web2PyASTFactory astFactory;

    public Web2PyParserDefinition() {
        this.astFactory = new Web2PyASTFactory();
    }

    @Override
    @NotNull
    public Lexer createLexer(Project project) {
        // The indenting lexer emits the indent, dedent and statement-break tokens that the parser
        // skips between pieces of tag content; syntax highlighting uses the plain flex lexer
        // instead.
        return new Web2PyIndentingLexer();
    }

    @Override
    @Nullable
    public PsiParser createParser(Project project) {
        return new Web2PyParser();
    }

    @Override
    public IFileElementType getFileNodeType() {
        return FILE;
    }

    @NotNull
    @Override
    public TokenSet getWhitespaceTokens() {
        return WHITESPACE_TOKENS;
    }

    @NotNull
    @Override
    public TokenSet getCommentTokens() {
        return TokenSet.create(PyTokenTypes.END_OF_LINE_COMMENT);
    }

    @NotNull
    @Override
    public TokenSet getStringLiteralElements() {
        // No token types are treated as string literals at this level.
        return TokenSet.EMPTY;
    }

    @NotNull
    @Override
    public PsiElement createElement(final ASTNode node) {
        return astFactory.create(node);
    }

    @Override
    public PsiFile createFile(final FileViewProvider viewProvider) {
        return new Web2PyFile(viewProvider);
    }

    @Override
    public SpaceRequirements spaceExistenceTypeBetweenTokens(final ASTNode left, final ASTNode right) {
        // MAY for every pair of tokens, so no pair requires or forbids a space between them.
        return SpaceRequirements.MAY;
    }
}
