/*
 * Registers the SASS entry in the color settings page. It lists eight highlight categories, each
 * pairing a label from SASSBundle with a key from SASSHighlighter, and shows DEMO_TEXT colored by
 * a fresh SASSSyntaxHighlighter so users see each change on sample code. No tag-marked regions or
 * plain color descriptors are offered, so both of those tables stay empty.
 */
package org.jetbrains.plugins.sass;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorDescriptor;
import com.intellij.openapi.options.colors.ColorSettingsPage;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SASSColorsPage implements ColorSettingsPage
{

	private static final String DEMO_TEXT = "/* Some loud comment here */\n" +
			"// And silent one\n\n" +
			"!number = 123\n" +
			"@import foo + !number + \".css\"\n" +
			"=large-text\n" +
			"  :font\n" +
			"     :family Arial\n" +
			"     :size 20px\n" +
			"     :weight bold\n" +
			"  :color #ff0000\n\n" +

			"#main p\n" +
			"  +large-text\n" +
			"    color: #00ddcc\n" +
			"    :width 97%";

	/**
	 * Each entry names a key that SASSSyntaxHighlighter also maps from some token type; a key with
	 * no mapped token would change nothing in the preview.
	 */
	private static final AttributesDescriptor[] ATTRS =
	{
			new AttributesDescriptor(SASSBundle.message("color.settings.sass.rule"), SASSHighlighter.RULE),
			new AttributesDescriptor(SASSBundle.message("color.settings.sass.attribute"), SASSHighlighter.ATTRIBUTE),
			new AttributesDescriptor(SASSBundle.message("color.settings.sass.constant"), SASSHighlighter.CONSTANT),
			new AttributesDescriptor(SASSBundle.message("color.settings.sass.string"), SASSHighlighter.STRING),
			new AttributesDescriptor(SASSBundle.message("color.settings.sass.directive"), SASSHighlighter.DIRECTIVE),
			new AttributesDescriptor(SASSBundle.message("color.settings.sass.mixin"), SASSHighlighter.MIXIN),
			new AttributesDescriptor(SASSBundle.message("color.settings.sass.comment"), SASSHighlighter.COMMENT),
			new AttributesDescriptor(SASSBundle.message("color.settings.sass.number"), SASSHighlighter.NUMBER)
	};

	/**
	 * Left empty, so the demo text needs no markup tags.
	 */
	private static final Map<String, TextAttributesKey> ADDITIONAL_HIGHLIGHT_DESCRIPTORS = new HashMap<String, TextAttributesKey>();

	private static final ColorDescriptor[] COLORS = new ColorDescriptor[0];

	@Override
	@Nullable
	public Map<String, TextAttributesKey> getAdditionalHighlightingTagToDescriptorMap()
	{
		return ADDITIONAL_HIGHLIGHT_DESCRIPTORS;
	}

	@Override
	@NotNull
	public String getDisplayName()
	{
		return SASSBundle.message("color.settings.sass.name");
	}

	@Override
	@NotNull
	public Icon getIcon()
	{
		return SASSFileType.SASS_ICON;
	}

	@NotNull
	@Override
	public AttributesDescriptor[] getAttributeDescriptors()
	{
		return ATTRS;
	}

	@Override
	@NotNull
	public ColorDescriptor[] getColorDescriptors()
	{
		return COLORS;
	}

	@NotNull
	@Override
	public SyntaxHighlighter getHighlighter()
	{
		return new SASSSyntaxHighlighter();
	}

	@Override
	@NotNull
	public String getDemoText()
	{
		return DEMO_TEXT;
	}
}
