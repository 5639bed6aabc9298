/*
 * Feeds the color settings screen for LESS: a sample stylesheet, a single editable attribute for
 * variables, and a LESSSyntaxHighlighter that colors the sample. There are no color descriptors
 * and no extra tag map, so the sample is colored only by the tokens the lexer returns.
 */
package org.jetbrains.plugins.less.highlighting;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorDescriptor;
import com.intellij.openapi.options.colors.ColorSettingsPage;

import java.util.Collections;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.less.LESSBundle;
import org.jetbrains.plugins.less.LESSFileType;

public class LESSColorsPage implements ColorSettingsPage {
  private static final String DEMO_TEXT =
          "@the-border: 1px;\n" +
                  "@base-color: #111;\n" +
                  "\n" +
                  "#header {\n" +
                  "  color: @base-color * 3;\n" +
                  "  border-left: @the-border;\n" +
                  "  border-right: @the-border * 2;\n" +
                  "}\n" +
                  "\n" +
                  "#footer { \n" +
                  "  color: (@base-color + #111) * 1.5;\n" +
                  "}";
  /**
   * The only configurable entry; it is tied to the VARIABLE key that the highlighter returns for
   * variable tokens.
   */
  private static final AttributesDescriptor[] ATTRS =
          new AttributesDescriptor[]{
                  new AttributesDescriptor(LESSBundle.message("color.settings.less.variable"), LESSSyntaxHighlighter.VARIABLE),
          };
  /**
   * Empty, so the page offers no plain color entries.
   */
  private static final ColorDescriptor[] COLORS = new ColorDescriptor[0];

  @Nullable
  public Map<String, TextAttributesKey> getAdditionalHighlightingTagToDescriptorMap() {
    // The sample text uses no markup tags, so an empty map is enough.
    return Collections.emptyMap();
  }

  @NotNull
  public String getDisplayName() {
    return LESSBundle.message("color.settings.less.name");
  }

  @NotNull
  public Icon getIcon() {
    return LESSFileType.LESS_ICON;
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
    // A new highlighter each time, so any lexer state stays apart between calls.
    return new LESSSyntaxHighlighter();
  }

  @NotNull
  public String getDemoText() {
    return DEMO_TEXT;
  }
}
