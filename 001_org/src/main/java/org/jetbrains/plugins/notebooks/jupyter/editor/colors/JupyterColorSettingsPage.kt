/*
 * Supplies the color settings page for Jupyter notebooks. It pairs a syntax highlighter with three
 * editable attribute keys. It also provides a demo snippet whose tagged spans are mapped to text
 * attribute keys, so the preview can show each color in context.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.colors

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.options.colors.AttributesDescriptor
import com.intellij.openapi.options.colors.ColorDescriptor
import com.intellij.openapi.options.colors.ColorSettingsPage
import com.jetbrains.python.highlighting.PyHighlighter
import icons.PythonJupyterIcons
import javax.swing.Icon
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.JupyterSyntaxHighlighter

class JupyterColorSettingsPage : ColorSettingsPage {
  override fun getHighlighter(): JupyterSyntaxHighlighter = JupyterSyntaxHighlighter()

  /**
   * Tag names here must match the tags used in getDemoText, because each tagged span in the
   * preview is painted with the mapped key; the markdown heading borrows the Python doc-comment
   * key.
   */
  override fun getAdditionalHighlightingTagToDescriptorMap(): MutableMap<String, TextAttributesKey> = mutableMapOf(
    "py_byte_string" to PyHighlighter.PY_BYTE_STRING,
    "py_function_call" to PyHighlighter.PY_FUNCTION_CALL,
    "md_h1" to PyHighlighter.PY_DOC_COMMENT,
    "jupyter_inline" to INLINE_VALUES
  )

  override fun getAttributeDescriptors(): Array<AttributesDescriptor> = arrayOf(
    AttributesDescriptor(JupyterBundle.message("jupyter.colors.cell.header"), CELL_MARKER),
    AttributesDescriptor(JupyterBundle.message("jupyter.colors.inline.values"), INLINE_VALUES),
    AttributesDescriptor(JupyterBundle.message("jupyter.colors.selected.cell"), SELECTED_CELL),
  )

  /**
   * No plain colors are offered, only the text attributes above.
   */
  override fun getColorDescriptors(): Array<ColorDescriptor> = arrayOf()

  override fun getDisplayName(): String = JupyterBundle.message("jupyter.colors.name")

  override fun getIcon(): Icon = PythonJupyterIcons.StatusBarJupyter

  /**
   * The #%% lines split the sample into a markdown cell and a code cell, and the angle-bracket
   * tags mark the spans that take the extra highlighting from the map above.
   */
  override fun getDemoText(): String =
  """#%% md

<md_h1># Markdown cell</md_h1>

#%% code

<py_function_call>print</py_function_call>(<py_byte_string>'Hello World!</py_byte_string>')
a = 1
b = a + 1  <jupyter_inline>a: 1</jupyter_inline>

"""
}
