/*
 * Tells the platform how to turn a Mako template into a tree. The indenting lexer feeds
 * MakoParser, and the resulting AST nodes are turned into PSI by one shared MakoASTFactory. The
 * root is wrapped as a MakoFile. The token sets returned here decide which tokens the parser
 * treats as whitespace or comments.
 */
package com.jetbrains.mako.parser;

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
import com.jetbrains.mako.MakoElementTypes;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.mako.lexer.MakoIndentingLexer;
import com.jetbrains.mako.psi.MakoASTFactory;
import com.jetbrains.mako.psi.impl.MakoFile;
import com.jetbrains.python.PyTokenTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MakoParserDefinition implements ParserDefinition, MakoElementTypes, MakoTokenTypes {
    /**
     * A single factory instance serves every node this definition converts; createElement only
     * delegates to it.
     */
    private final MakoASTFactory astFactory = new MakoASTFactory();

    @Override
    @NotNull
    public Lexer createLexer(Project project) {
        return new MakoIndentingLexer();
    }

    @Override
    public @Nullable PsiParser createParser(Project project) {
        return new MakoParser();
    }

    @Override
    public IFileElementType getFileNodeType() {
        return FILE;
    }

    @Override
    @NotNull
    public TokenSet getWhitespaceTokens() {
        // Mako's own whitespace token and Python's whitespace-or-linebreak tokens both count as
        // whitespace, so Python code embedded in a template is skipped the same way as template
        // text.
        return TokenSet.orSet(TokenSet.create(WHITESPACE), PyTokenTypes.WHITESPACE_OR_LINEBREAK);
    }

    @Override
    @NotNull
    public TokenSet getCommentTokens() {
        return TokenSet.create(COMMENT);
    }

    @Override
    @NotNull
    public TokenSet getStringLiteralElements() {
        // No token is treated as a string literal at this level.
        return TokenSet.EMPTY;
    }


    @Override
    @NotNull
    public PsiElement createElement(ASTNode node) {
        return astFactory.create(node);
    }

    @Override
    public PsiFile createFile(FileViewProvider viewProvider) {
        return new MakoFile(viewProvider);
    }

    @Override
    public SpaceRequirements spaceExistenceTypeBetweenTokens(ASTNode left, ASTNode right) {
        // Any two adjacent tokens may be joined with or without a space; no pair is forced apart.
        return SpaceRequirements.MAY;
    }
}
