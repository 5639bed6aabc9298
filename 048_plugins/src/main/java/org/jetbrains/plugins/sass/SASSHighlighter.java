/*
 * Defines the text-attribute keys that color SASS tokens, one per highlight category, each
 * starting from a copy of a standard platform style. SASSSyntaxHighlighter reads the keys to color
 * tokens, and SASSColorsPage reads them to list the categories for editing, so adding a category
 * touches all three classes. The class holds only constants and cannot be instantiated.
 */
package org.jetbrains.plugins.sass;

import com.intellij.openapi.editor.SyntaxHighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Color;

import org.jetbrains.annotations.NonNls;

public class SASSHighlighter
{
	/**
	 * These strings become the keys' external names, under which color schemes store user choices.
	 */
	@NonNls
	static final String RULE_ID = "SASS_RULE";
	@NonNls
	static final String ATTRIBUTE_ID = "SASS_ATTRIBUTE";
	@NonNls
	static final String CONSTANT_ID = "SASS_CONSTANT";
	@NonNls
	static final String STRING_ID = "SASS_STRING";
	@NonNls
	static final String DIRECTIVE_ID = "SASS_DIRECTIVE";
	@NonNls
	static final String MIXIN_ID = "SASS_MIXIN";
	@NonNls
	static final String COMMENT_ID = "SASS_COMMENT";
	@NonNls
	static final String NUMBER_ID = "SASS_NUMBER";

	/**
	 * Each default is cloned so the color changes below touch only the SASS copy and not the
	 * shared platform style. RULE, STRING, COMMENT and NUMBER keep their source style unchanged.
	 */
	public static final TextAttributes RULE_DEFAULT_ATTRS = SyntaxHighlighterColors.KEYWORD.getDefaultAttributes().clone();
	public static final TextAttributes ATTRIBUTE_DEFAULT_ATTRS = SyntaxHighlighterColors.KEYWORD.getDefaultAttributes().clone();
	public static final TextAttributes CONSTANT_DEFAULT_ATTRS = SyntaxHighlighterColors.KEYWORD.getDefaultAttributes().clone();
	public static final TextAttributes STRING_DEFAULT_ATTRS = SyntaxHighlighterColors.STRING.getDefaultAttributes().clone();
	public static final TextAttributes DIRECTIVE_DEFAULT_ATTRS = SyntaxHighlighterColors.KEYWORD.getDefaultAttributes().clone();
	public static final TextAttributes MIXIN_DEFAULT_ATTRS = SyntaxHighlighterColors.KEYWORD.getDefaultAttributes().clone();
	public static final TextAttributes COMMENT_DEFAULT_ATTRS = SyntaxHighlighterColors.DOC_COMMENT.getDefaultAttributes().clone();
	public static final TextAttributes NUMBER_DEFAULT_ATTRS = SyntaxHighlighterColors.NUMBER.getDefaultAttributes().clone();

	/**
	 * Java runs static initializers in source order, so this block runs after the attribute
	 * objects exist and before the keys below are built from them. Moving it above those fields
	 * would hit null references.
	 */
	static
	{
		ATTRIBUTE_DEFAULT_ATTRS.setForegroundColor(Color.BLACK);
		// Constants get RGB 128,0,128 and mixins RGB 0,128,128, while attributes turn black and
		// directives blue.
		CONSTANT_DEFAULT_ATTRS.setForegroundColor(new Color(128, 0, 128));
		DIRECTIVE_DEFAULT_ATTRS.setForegroundColor(Color.BLUE);
		MIXIN_DEFAULT_ATTRS.setForegroundColor(new Color(0, 128, 128));
	}

	public static final TextAttributesKey RULE = TextAttributesKey.createTextAttributesKey(RULE_ID, RULE_DEFAULT_ATTRS);
	public static final TextAttributesKey ATTRIBUTE = TextAttributesKey.createTextAttributesKey(ATTRIBUTE_ID, ATTRIBUTE_DEFAULT_ATTRS);
	public static final TextAttributesKey CONSTANT = TextAttributesKey.createTextAttributesKey(CONSTANT_ID, CONSTANT_DEFAULT_ATTRS);
	public static final TextAttributesKey STRING = TextAttributesKey.createTextAttributesKey(STRING_ID, STRING_DEFAULT_ATTRS);
	public static final TextAttributesKey DIRECTIVE = TextAttributesKey.createTextAttributesKey(DIRECTIVE_ID, DIRECTIVE_DEFAULT_ATTRS);
	public static final TextAttributesKey MIXIN = TextAttributesKey.createTextAttributesKey(MIXIN_ID, MIXIN_DEFAULT_ATTRS);
	public static final TextAttributesKey COMMENT = TextAttributesKey.createTextAttributesKey(COMMENT_ID, COMMENT_DEFAULT_ATTRS);
	public static final TextAttributesKey NUMBER = TextAttributesKey.createTextAttributesKey(NUMBER_ID, NUMBER_DEFAULT_ATTRS);

	private SASSHighlighter()
	{
	}
}
