/*
 * Turns a text output key into a console component and reuses an existing console in place when
 * possible. match returns COMPATIBLE when the console's current strings differ from the key's or
 * when the gutter painter needs an update. updateComponent then rewrites the console content and
 * the painter. The copyable text is the console text, cut to the Jupyter right margin with line
 * breaks escaped.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.outputs

import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.codeStyle.CodeStyleSettings
import org.jetbrains.plugins.notebooks.jupyter.JupyterLanguage
import org.jetbrains.plugins.notebooks.jupyter.editor.outputs.util.TextOutputComponent
import org.jetbrains.plugins.notebooks.jupyter.editor.outputs.util.getOldStrings
import org.jetbrains.plugins.notebooks.jupyter.editor.outputs.util.setContent
import org.jetbrains.plugins.notebooks.visualization.outputs.NotebookOutputComponentFactory

internal class JupyterTextOutputComponentFactory : NotebookOutputComponentFactory<TextOutputComponent<*>, JupyterTextOutputDataKey> {
  override val componentClass = TextOutputComponent::class.java

  override val outputDataKeyClass = JupyterTextOutputDataKey::class.java

  override fun match(component: TextOutputComponent<*>, outputDataKey: JupyterTextOutputDataKey) = when {
    // An existing console is kept as SAME only when its strings equal the key's and its gutter
    // painter is current.
    getOldStrings(component.console) != outputDataKey.strings || shouldUpdate(outputDataKey, getGutterPainter(component)) -> Match.COMPATIBLE
    else -> Match.SAME
  }

  override fun updateComponent(editor: EditorImpl, component: TextOutputComponent<*>, outputDataKey: JupyterTextOutputDataKey) {
    setContent(component.console, outputDataKey.strings)
    updateGutterPainter(outputDataKey, getGutterPainter(component))
  }

  /**
   * Unlike the table factory, this never returns null.
   */
  override fun createComponent(editor: EditorImpl, output: JupyterTextOutputDataKey): CreatedComponent<TextOutputComponent<*>> {
    val component = TextOutputComponent.createComponent(editor)
    setContent(component.console, output.strings)
    // The painter is given the scroll pane's top border height, which the table factory does not
    // pass.
    val gutterPainter = createGutterPainter(output, component.scrollPaneTopBorderHeight)
    // In the copy lambda, escaping turns each line break into two characters, so the text can grow
    // past the margin again. For example, 120 characters containing 10 line breaks become 130
    // after escaping, and the second pass trims them back to 120 with an ellipsis.
    return CreatedComponent(
      component,
      WidthStretching.STRETCH_AND_SQUEEZE,
      gutterPainter,
      isOutputExpanded = true,
      isOutputFromTheSameKernelSession = true,
      getCopyableText = {
        val maxLength = CodeStyleSettings.getDefaults().getRightMargin(JupyterLanguage)
        // shorten once without a suffix, escape line breaks, then shorten again with an ellipsis
        @Suppress("DialogTitleCapitalization") StringUtil.shortenTextWithEllipsis(
          StringUtil.escapeLineBreak(StringUtil.shortenTextWithEllipsis(component.console.text, maxLength, 0, "")),
          maxLength,
          0,
          true,
        )
      })
  }
}
