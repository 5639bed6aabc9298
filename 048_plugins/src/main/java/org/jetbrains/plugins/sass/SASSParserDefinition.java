/*
 * Wires SASS into the platform's parsing. It supplies SASSLexer and SASSParser, names the file
 * root type, and tells the platform which token types are whitespace, comments and strings. It
 * then builds PSI objects from the parser's tree: files become SASSFileImpl and element nodes
 * become SASSIndentBlockImpl.
 */
package org.jetbrains.plugins.sass;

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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.lexer.SASSLexer;
import org.jetbrains.plugins.sass.parser.SASSParser;
import org.jetbrains.plugins.sass.psi.SASSElementTypes;
import org.jetbrains.plugins.sass.psi.SASSTokenTypes;
import org.jetbrains.plugins.sass.psi.impl.SASSFileImpl;
import org.jetbrains.plugins.sass.psi.impl.SASSIndentBlockImpl;

public class SASSParserDefinition implements ParserDefinition
{

	@NotNull
	@Override
	public Lexer createLexer(final Project project)
	{
		return new SASSLexer();
	}

	@NotNull
	public PsiParser createParser(final Project project)
	{
		return new SASSParser();
	}

	public IFileElementType getFileNodeType()
	{
		return SASSElementTypes.SASS_FILE;
	}

	@NotNull
	public TokenSet getWhitespaceTokens()
	{
		return TokenSet.create(SASSTokenTypes.WHITE_SPACE);
	}

	@NotNull
	public TokenSet getCommentTokens()
	{
		return SASSTokenTypes.COMMENTS;
	}

	@NotNull
	public TokenSet getStringLiteralElements()
	{
		return TokenSet.create(SASSTokenTypes.STRING);
	}

	@NotNull
	public PsiElement createElement(final ASTNode node)
	{
		// Only indent-block nodes are expected here. With assertions disabled, any other node type
		// would still be wrapped as an indent block.
		assert (node.getElementType() == SASSElementTypes.INDENT_BLOCK) : "SASSElementTypes.INDENT_BLOCK expected";
		return new SASSIndentBlockImpl(node);
	}

	public PsiFile createFile(final FileViewProvider viewProvider)
	{
		return new SASSFileImpl(viewProvider);
	}

	public ParserDefinition.SpaceRequirements spaceExistanceTypeBetweenTokens(final ASTNode left, final ASTNode right)
	{
		// Any pair of adjacent tokens may touch or be separated by space, so no pair forces or
		// forbids whitespace.
		return ParserDefinition.SpaceRequirements.MAY;
	}
}
