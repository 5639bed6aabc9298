/*
 * Colors SASS text by running a fresh SASSLexer and looking up each token type in a static table
 * that maps it to a SASSHighlighter key. Several token types share a key: both comment forms use
 * COMMENT, and both mixin tokens use MIXIN.
 */
package org.jetbrains.plugins.sass;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.tree.IElementType;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.lexer.SASSLexer;
import org.jetbrains.plugins.sass.psi.SASSTokenTypes;

public class SASSSyntaxHighlighter extends SyntaxHighlighterBase implements SASSTokenTypes
{
	/**
	 * Filled once at class load and only read afterwards.
	 */
	private static final Map<IElementType, TextAttributesKey> ATTRIBUTES = new HashMap<IElementType, TextAttributesKey>();

	static
	{
		ATTRIBUTES.put(RULE, SASSHighlighter.RULE);
		ATTRIBUTES.put(STRETCHED_RULE, SASSHighlighter.RULE);
		ATTRIBUTES.put(LEFT_ATTRIBUTE, SASSHighlighter.ATTRIBUTE);
		ATTRIBUTES.put(RIGHT_ATTRIBUTE, SASSHighlighter.ATTRIBUTE);
		ATTRIBUTES.put(CONSTANT, SASSHighlighter.CONSTANT);
		ATTRIBUTES.put(STRING, SASSHighlighter.STRING);
		ATTRIBUTES.put(DIRECTIVE, SASSHighlighter.DIRECTIVE);
		ATTRIBUTES.put(MIXIN, SASSHighlighter.MIXIN);
		ATTRIBUTES.put(INCLUDE_MIXIN, SASSHighlighter.MIXIN);
		ATTRIBUTES.put(SILENT_COMMENT, SASSHighlighter.COMMENT);
		ATTRIBUTES.put(LOUD_COMMENT, SASSHighlighter.COMMENT);
		ATTRIBUTES.put(NUMBER, SASSHighlighter.NUMBER);
	}

	@Override
	@NotNull
	public TextAttributesKey[] getTokenHighlights(final IElementType tokenType)
	{
		// A token type missing from the table, such as WHITE_SPACE, gets null from the map. pack
		// turns that null into an empty array, so the token stays uncolored.
		return SyntaxHighlighterBase.pack(ATTRIBUTES.get(tokenType));
	}

	@Override
	@NotNull
	public Lexer getHighlightingLexer()
	{
		return new SASSLexer();
	}
}
