/*
 * Highlights SCSS by lexing it with the SCSS highlighting lexer and mapping SCSS token types to
 * CSS or SASS color keys, with the CSS highlighter as the fallback for other tokens.
 */
package org.jetbrains.plugins.scss.highlighting;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.CssHighlighter;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.SASSHighlighter;
import org.jetbrains.plugins.scss.lexer.SCSSHighlightingLexer;
import org.jetbrains.plugins.scss.lexer.SCSSTokenTypes;

public class SCSSSyntaxHighlighter extends CssHighlighter implements SCSSTokenTypes {

	@NotNull
	public Lexer getHighlightingLexer() {
		return new SCSSHighlightingLexer();
	}

	@NotNull
	public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {

		// Matches by reference against constants inherited from SCSSTokenTypes, and comments reuse
		// the CSS comment colors.
		if (tokenType == COMMENT) {
			final TextAttributesKey[] textAttributesKeys = super.getTokenHighlights(CssElementTypes.CSS_COMMENT);
			if (textAttributesKeys != null) {
				return textAttributesKeys;
			}
		} else if (tokenType == VARIABLE) {
			// Variables, mixins and includes take the SASS constant, mixin and directive keys,
			// sharing colors with those SASS constructs.
			final TextAttributesKey[] textAttributesKeys = {SASSHighlighter.CONSTANT};
			if (textAttributesKeys != null) {
				return textAttributesKeys;
			}
		} else if (tokenType == MIXIN) {
			final TextAttributesKey[] textAttributesKeys = {SASSHighlighter.MIXIN};
			if (textAttributesKeys != null) {
				return textAttributesKeys;
			}
		} else if (tokenType == INCLUDE) {
			final TextAttributesKey[] textAttributesKeys = {SASSHighlighter.DIRECTIVE};
			if (textAttributesKeys != null) {
				return textAttributesKeys;
			}
		} else if (KEYWORDS.contains(tokenType)) {
			final TextAttributesKey[] textAttributesKeys = super.getTokenHighlights(CssElementTypes.CSS_KEYWORD);
			if (textAttributesKeys != null) {
				return textAttributesKeys;
			}
		} else {
			final TextAttributesKey[] textAttributesKeys = super.getTokenHighlights(tokenType);
			if (textAttributesKeys != null) {
				return textAttributesKeys;
			}
		}

		// Reached only when a call to the CSS highlighter returned null, since the method must not
		// return null.
		throw new IllegalStateException("@NotNull method org/jetbrains/plugins/scss/highlighting/SCSSSyntaxHighlighter.getTokenHighlights must not return null");
	}
}
