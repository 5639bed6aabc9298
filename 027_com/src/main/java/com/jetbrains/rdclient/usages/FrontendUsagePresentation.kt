/*
 * Adapts an RdUsage for the usage view. Plain text and icon come straight from the model. The
 * tooltip is the model text escaped through HtmlChunk.text. Displayed chunks come from the display
 * name.
 */
package com.jetbrains.rdclient.usages

import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.usages.TextChunk
import com.intellij.usages.UsagePresentation
import com.jetbrains.rd.ide.model.RdUsage
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rdclient.util.idea.ui.toTextChunks
import javax.swing.Icon

internal class FrontendUsagePresentation(val model: RdUsage) : UsagePresentation {
  override fun getText(): Array<TextChunk> {
    return getValidText()
  }

  override fun getPlainText(): String = model.text

  override fun getTooltipText(): String = HtmlChunk.text(model.text).toString()

  override fun getIcon(): Icon? {
    return model.icon?.fromModel()
  }

  private fun getValidText(): Array<TextChunk> {
    // An empty hint-styled chunk leads, followed by the display name's converted chunks in order.
    val chunks = mutableListOf<TextChunk>(TextChunk(hintStyle, ""))

    chunks.addAll(model.displayName.toTextChunks())

    return chunks.toTypedArray()
  }

  private fun getInvalidText(): Array<TextChunk> {
    return arrayOf(TextChunk(errorStyle, "INVALID"))
  }
}
