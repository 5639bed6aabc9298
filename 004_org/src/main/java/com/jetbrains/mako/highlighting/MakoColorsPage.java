/*
 * Supplies the Mako page of the color settings: the list of configurable text attributes, a
 * preview text and the highlighter that colors it. Each descriptor pairs a localized label with a
 * key from MakoSyntaxHighlighter, so the preview shows whatever the user sets for that key.
 * Preview regions wrapped in pseudo-tags get their key from the tag-name map instead of from the
 * lexer.
 */
package com.jetbrains.mako.highlighting;

import com.google.common.collect.ImmutableMap;
import com.intellij.application.options.colors.InspectionColorSettingsPage;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorDescriptor;
import com.intellij.openapi.options.colors.ColorSettingsPage;
import com.jetbrains.mako.MakoFileType;
import com.jetbrains.python.PythonProBundle;

import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class MakoColorsPage implements ColorSettingsPage, InspectionColorSettingsPage {
  /**
   * Lists every key MakoSyntaxHighlighter declares, seven in all. Tokens such as MAKO_EQ and the
   * attribute delimiters share these keys, so changing ATTRIBUTE_NAME also recolors the "=".
   */
  private static final AttributesDescriptor[] ATTRS = {
    new AttributesDescriptor(PythonProBundle.message("mako.colors.comment"), MakoSyntaxHighlighter.LINE_COMMENT),
    new AttributesDescriptor(PythonProBundle.message("mako.colors.control.structure.name"), MakoSyntaxHighlighter.CONTROL_STRUCTURE_ID),

    new AttributesDescriptor(PythonProBundle.message("mako.colors.tag"), MakoSyntaxHighlighter.TAG),
    new AttributesDescriptor(PythonProBundle.message("mako.colors.tag.name"), MakoSyntaxHighlighter.TAG_ID),
    new AttributesDescriptor(PythonProBundle.message("mako.colors.attribute.name"), MakoSyntaxHighlighter.ATTRIBUTE_NAME),
    new AttributesDescriptor(PythonProBundle.message("mako.colors.attribute.value"), MakoSyntaxHighlighter.ATTRIBUTE_VALUE),
    new AttributesDescriptor(PythonProBundle.message("mako.colors.substitution.expression"), MakoSyntaxHighlighter.SUBSTITUTION)
  };

  /**
   * Keys must match pseudo-tag names in getDemoText: text such as ${name} wrapped in
   * <substitution>…</substitution> is shown with SUBSTITUTION.
   */
  @NonNls
  private static final Map<String, TextAttributesKey> ourTagToDescriptorMap = ImmutableMap.<String,TextAttributesKey>builder()
    .put("substitution", MakoSyntaxHighlighter.SUBSTITUTION)
    .put("attr_value", MakoSyntaxHighlighter.ATTRIBUTE_VALUE)
    .build()
  ;

  @NotNull
  public String getDisplayName() {
    return PythonProBundle.message("mako.colors.name");
  }

  public Icon getIcon() {
    // The page reuses the Mako file type's icon.
    return MakoFileType.INSTANCE.getIcon();
  }

  @NotNull
  public AttributesDescriptor[] getAttributeDescriptors() {
    return ATTRS;
  }

  @NotNull
  public ColorDescriptor[] getColorDescriptors() {
    // No non-text colors are configurable for this language.
    return ColorDescriptor.EMPTY_ARRAY;
  }

  @NotNull
  public SyntaxHighlighter getHighlighter() {
    // Looks up the highlighter registered for the Mako file type with no project or file. The
    // assert backs the non-null promise of this method, so that registration must exist.
    final SyntaxHighlighter highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(MakoFileType.INSTANCE, null, null);
    assert highlighter != null;
    return highlighter;
  }

  @NotNull
  public String getDemoText() {
    // The preview covers each listed key: an inherit tag with an attribute, a Python block,
    // "for"/"endfor" control lines, a "##" comment line and a def tag with a name attribute.
    return "<%inherit file=\"base.html\"/>\n" +
           "<%\n" +
           "    rows = [[v for v in range(0,10)] for row in range(0,10)]\n" +
           "%>\n" +
           "<table>\n" +
           "    % for row in rows:\n" +
           "        <substitution>${makerow(row)}</substitution>\n" +
           "    % endfor\n" +
           "</table>\n" +
           "   \n" +
           "## and some comment here\n" +
           "<%def name=\"makerow(row)\">\n" +
           "    <tr>\n" +
           "    % for name in row:\n" +
           "        <td><substitution>${name}</substitution></td>\\\n" +
           "    % endfor\n" +
           "    </tr>\n" +
           "</%def>";
  }

  public Map<String, TextAttributesKey> getAdditionalHighlightingTagToDescriptorMap() {
    // Returns the shared immutable map, so callers cannot add tags to it.
    return ourTagToDescriptorMap;
  }
}
