/*
 * Supplies the CSS page of the color settings. It provides the list of highlightable attributes,
 * each a localized label paired with a CssHighlighter key, and no plain color entries. It also
 * provides a highlighter for the CSS file type and the sample text the page shows highlighted with
 * those keys.
 */
package com.intellij.psi.css.impl.util;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorDescriptor;
import com.intellij.openapi.options.colors.ColorSettingsPage;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.CssSupportLoader;

import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class CssColorsAndFontsPage implements ColorSettingsPage {
  /**
   * Each entry pairs a CssBundle message key with the highlighter attribute it names. The same
   * array instance is handed out on every call.
   */
  private static final AttributesDescriptor[] ATTRS = new AttributesDescriptor[]{
    new AttributesDescriptor(CssBundle.message("css.comment"), CssHighlighter.CSS_COMMENT),
    new AttributesDescriptor(CssBundle.message("css.ident"), CssHighlighter.CSS_IDENT),
    new AttributesDescriptor(CssBundle.message("css.property.name"), CssHighlighter.CSS_PROPERTY_NAME),
    new AttributesDescriptor(CssBundle.message("css.property.value"), CssHighlighter.CSS_PROPERTY_VALUE),
    new AttributesDescriptor(CssBundle.message("css.tag.name"), CssHighlighter.CSS_TAG_NAME),
    new AttributesDescriptor(CssBundle.message("css.keyword"), CssHighlighter.CSS_KEYWORD),
    new AttributesDescriptor(CssBundle.message("css.string"), CssHighlighter.CSS_STRING),
    new AttributesDescriptor(CssBundle.message("css.number"), CssHighlighter.CSS_NUMBER),
    new AttributesDescriptor(CssBundle.message("css.function"), CssHighlighter.CSS_FUNCTION),
    new AttributesDescriptor(CssBundle.message("css.url"), CssHighlighter.CSS_URL)
  };

  /**
   * Empty, so the page offers no plain color settings, only text attributes.
   */
  private static final ColorDescriptor[] COLORS = ColorDescriptor.EMPTY_ARRAY;

  @NotNull
  public String getDisplayName() {
    return "CSS";
  }

  public Icon getIcon() {
    return CssSupportLoader.CSS_FILE_TYPE.getIcon();
  }

  @NotNull
  public AttributesDescriptor[] getAttributeDescriptors() {
    return ATTRS;
  }

  @NotNull
  public ColorDescriptor[] getColorDescriptors() {
    return COLORS;
  }

  @NotNull
  public SyntaxHighlighter getHighlighter() {
    // The highlighter is created for the CSS file type alone, with no project or file.
    return SyntaxHighlighter.PROVIDER.create(CssSupportLoader.CSS_FILE_TYPE, null, null);
  }

  @NotNull
  public String getDemoText() {
    // The sample covers an @import string, a class selector, a comment, a number with a unit, an
    // rgb function and a url, so most of the listed attributes appear in it.
    return "@import \"manual.css\";\nh1.mystyle {\n"+
      "  color:blue; /* TODO: change THIS to yellow for next version! */\n"+
      "  font-size: 15pt;\n"+
      "  border:rgb(255,0,0);\n"+
      "  background:url(hello.jpg);\n}";
  }

  public Map<String, TextAttributesKey> getAdditionalHighlightingTagToDescriptorMap() {
    // No tag-to-attribute map is supplied, so the demo text carries no markup tags.
    return null;
  }
}
