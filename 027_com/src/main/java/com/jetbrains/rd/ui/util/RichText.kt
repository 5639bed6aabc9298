package com.jetbrains.rd.ui.util

import com.intellij.ui.SimpleColoredText
import com.jetbrains.rd.ide.model.RichStringModel
import com.jetbrains.rd.ide.model.RichTextModel

/**
 * A text in parts, as a client's rich text model carries it.
 */
class RichText(val parts: List<String>) {
  fun toRichTextModel(): RichTextModel = RichTextModel(parts.map { RichStringModel(it) })

  companion object {
    fun toRichText(text: SimpleColoredText): RichText = RichText(listOf(text.toString()))
  }
}
