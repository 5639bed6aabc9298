/*
 * Registers a Jupyter page in the IDE's color settings. It supplies a highlighter for the preview,
 * the two cell attribute keys users can edit, and a sample notebook text. The markup tags in the
 * demo text are resolved through the tag map to existing Python and Markdown keys, so those
 * fragments show their current colors in the preview.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.colors

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.options.colors.AttributesDescriptor
import com.intellij.openapi.options.colors.ColorDescriptor
import com.intellij.openapi.options.colors.ColorSettingsPage
import com.jetbrains.python.highlighting.PyHighlighter
import icons.PythonJupyterIcons
import javax.swing.Icon
import org.intellij.plugins.markdown.highlighting.MarkdownHighlighterColors
import org.jetbrains.plugins.notebooks.jupyter.JupyterSyntaxHighlighter

class JupyterColorSettingsPage : ColorSettingsPage {

  override fun getHighlighter(): JupyterSyntaxHighlighter {
    return JupyterSyntaxHighlighter()
  }

  /**
   * The keys here must match the tag names used in getDemoText exactly, or the tagged text is not
   * tied to any attribute key.
   */
  override fun getAdditionalHighlightingTagToDescriptorMap(): MutableMap<String, TextAttributesKey> {
    return mutableMapOf(
      "py_byte_string" to PyHighlighter.PY_BYTE_STRING,
      "py_function_call" to PyHighlighter.PY_FUNCTION_CALL,
      "md_h1" to MarkdownHighlighterColors.HEADER_LEVEL_1_ATTR_KEY
    )
  }

  override fun getAttributeDescriptors(): Array<AttributesDescriptor> {
    return arrayOf(
      AttributesDescriptor("Cell Header", CELL_MARKER),
      AttributesDescriptor("Selected Cell", SELECTED_CELL)
    )
  }

  override fun getColorDescriptors(): Array<ColorDescriptor> {
    return arrayOf()
  }

  override fun getDisplayName(): String {
    return "Jupyter"
  }

  override fun getDemoText(): String {
    return """#%% md

<md_h1># Markdown cell</md_h1>

#%% code

<py_function_call>print</py_function_call>(<py_byte_string>'Hello World!</py_byte_string>')
"""
  }

  override fun getIcon(): Icon {
    return PythonJupyterIcons.StatusBarJupyter
  }

}
