/*
 * Builds the display text for a usage line that may be merged with other usages. The text is cut
 * at control points: 0, the text end, and every occurrence start and end from this model and from
 * merged models with identical text. Sorted segments alternate regular and bold after a
 * line:column hint. For "foo(bar)" with occurrence 4..7, the points 0,4,7,8 give "foo(" regular,
 * "bar" bold and ")" regular.
 */
package com.jetbrains.rdclient.usages

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.usages.TextChunk
import com.intellij.usages.UsagePresentation
import com.jetbrains.rd.ide.model.RdMergeableUsage
import com.jetbrains.rd.ui.icons.fromModel
import javax.swing.Icon

class FrontendMergeableUsagePresentation(val model: RdMergeableUsage, private val mergedUsages: ArrayList<FrontendMergeableUsage>): UsagePresentation {
  override fun getText(): Array<TextChunk> {
      return getValidText()
  }

  private fun getValidText(): Array<TextChunk> {
    return createChunks(createControlPoints())
  }

  private fun getInvalidText(): Array<TextChunk> {
    return arrayOf(TextChunk(errorStyle, "INVALID"))
  }

  private fun createChunks(points: List<Int>): Array<TextChunk> {
    val list = mutableListOf<TextChunk>()
    list.add(createPositionChunk())
    (0..points.size - 2).forEach { list.add(createChunk(points,it)) }
    return list.toTypedArray()
  }

  private fun createChunk(points: List<Int>, i: Int): TextChunk {
    return TextChunk(getChunkStyle(i), getChunkText(points, i))
  }

  private fun getChunkStyle(i: Int) =
    if (i % 2 == 0) regularStyle else boldStyle

  /**
   * An out-of-range point logs an error and yields an empty segment instead of throwing from
   * substring.
   */
  private fun getChunkText(points: List<Int>, i: Int): String {
    if (points[i] > model.text.length) {
      Logger.getInstance(FrontendMergeableUsagePresentation::class.java)
        .error("Start Index $i: ${points[i]} > ${model.text.length}. Text: ${model.text}")
      return ""
    }

    if (points[i+ 1] > model.text.length) {
      Logger.getInstance(FrontendMergeableUsagePresentation::class.java)
        .error("End Index ${i + 1}: ${points[i + 1]} > ${model.text.length}. Text: ${model.text}")
      return ""
    }

    val text = model.text.substring(points[i], points[i + 1])
    return if (i == 0) {
      // Only the first segment loses its leading whitespace.
      text.trimStart()
    } else text
  }

  private fun createControlPoints(): List<Int> {
    val list = mutableListOf<Int>()
    list.addAll(listOf(0, model.text.length))
    // Other merged usages count only when their line text matches exactly.
    getAllModels().filter { it === model || it.text == model.text }.forEach {
      list.add(getPosition(it).occurrenceRangeStartOffset)
      list.add(getPosition(it).occurrenceRangeEndOffset)
    }
    return list.sorted()
  }

  /**
   * union drops a merged model that is the same as this one while keeping order.
   */
  private fun getAllModels() =
    listOf(model).union(mergedUsages.map { it.model })

  private fun createPositionChunk() =
    TextChunk(hintStyle, "(${getLine()}: ${getColumn()}) ")

  private fun getLine(): Int {
    // Adds 1 to shift the stored line to the displayed numbering.
    return getPosition(model).line + 1
  }
  private fun getColumn(): Int {
    return getMergedColumn(
      current = model,
      mergedList = mergedUsages.map { it.model }
    ) + 1
  }

  override fun getPlainText(): String {
    return model.text
  }

  override fun getTooltipText(): String {
    return HtmlChunk.text(model.text).toString()
  }

  override fun getIcon(): Icon? {
    return model.icon?.fromModel()
  }
}
