/*
 * Turns the outputs of a Jupyter code cell into an ordered list of output data keys. extract
 * returns null for non-Jupyter editors and non-code cells; otherwise extractImpl walks the cell's
 * outputs in order. Each output is first matched against Swing-rendered kinds: external providers,
 * markdown, images, SVG, tables, plain text, stream text and errors. Only an output that matches
 * none of these is handed to a shared web key collector. After the loop, the collector is called
 * once more with null, so it can add one more key at the end.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.outputs

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.editor.impl.EditorImpl
import org.jetbrains.plugins.notebooks.jupyter.editor.isJupyter
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterWebOutputInfo
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.createWebOutputDataKeyCollector
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.getNotebook
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterExecuteResultOutput
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterOutput
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterOutputType
import org.jetbrains.plugins.notebooks.jupyter.tables.newapi.getTableDataType
import org.jetbrains.plugins.notebooks.jupyter.tables.newapi.getTableOutputDataKey
import org.jetbrains.plugins.notebooks.jupyter.tables.newapi.hasOutputInCurrentSession
import org.jetbrains.plugins.notebooks.tables.py.DSTableDataType
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointer
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointerFactory
import org.jetbrains.plugins.notebooks.visualization.outputs.NotebookOutputDataKey
import org.jetbrains.plugins.notebooks.visualization.outputs.NotebookOutputDataKeyExtractor

class JupyterOutputDataKeyExtractor : NotebookOutputDataKeyExtractor {
  override fun extract(editor: EditorImpl, interval: NotebookCellLines.Interval): List<NotebookOutputDataKey>? {
    return when {
      // A code cell with no outputs still gets a list here, an empty one from extractImpl, while
      // non-Jupyter editors and non-code cells get null.
      !editor.isJupyter -> null
      interval.type != NotebookCellLines.CellType.CODE -> null
      else -> extractImpl(editor, interval)
    }
  }

  /**
   * Execution count is taken only from execute_result outputs; other outputs and the final null
   * call pass null.
   */
  private fun toResult(info: JupyterWebOutputInfo, result: MutableList<NotebookOutputDataKey>, output: JupyterOutput?) {
    val executionCount = (output as? JupyterExecuteResultOutput)?.executionCount
    result.add(JupyterBrowserOutputDataKey(info, executionCount))
  }

  private fun extractImpl(editor: EditorImpl, interval: NotebookCellLines.Interval): List<NotebookOutputDataKey> {
    // The cell's ordinal is the index used to look up its outputs; no outputs gives an empty
    // result.
    val outputsSequence = getOutputsForIndex(editor, interval.ordinal)?.outputs ?: return emptyList()
    val result = mutableListOf<NotebookOutputDataKey>()
    // One collector instance serves every output of the cell and the closing null call.
    val webKeyCollector = createWebOutputDataKeyCollector()
    val cellPointer = NotebookIntervalPointerFactory.get(editor).create(interval)

    for ((index, output) in outputsSequence.withIndex()) {

      // Only the final output gets true: with three outputs, just index 2 compares equal to
      // count() - 1.
      val swingKey = extractOutputDataKeysForSwingTypes(editor, cellPointer, output, index == outputsSequence.count() - 1)
      if (swingKey != null) {
        result += swingKey
        continue
      }
      // The collector receives the output paired with its position in the cell.
      webKeyCollector.createOutputInfo(output to index, interval, editor)?.let { info ->
        toResult(info, result, output)
      }
    }

    // The trailing call with no output is added after all per-output keys, without an execution
    // count.
    webKeyCollector.createOutputInfo(null, interval, editor)?.let { info ->
      toResult(info, result, null)
    }
    return result
  }

  private fun extractOutputDataKeysForSwingTypes(
    editor: EditorImpl,
    cellPointer: NotebookIntervalPointer,
    output: JupyterOutput,
    isLastForCell: Boolean
  ): NotebookOutputDataKey? = when (output.outputType) {
    JupyterOutputType.EXECUTE_RESULT, JupyterOutputType.DISPLAY_DATA -> {
      val node = output.json["data"] as? ObjectNode ?: return null
      val executionCount = (output as? JupyterExecuteResultOutput)?.executionCount
      // The session check reads the notebook under a read action at most once, and only if a table
      // branch reads value; markdown and image outputs skip it entirely. No project counts as
      // false.
      val hasOutputInCurrentSession = lazy(LazyThreadSafetyMode.NONE) {
        editor.project?.let { project ->
          val notebookFile = runReadAction { editor.getNotebook() }
          hasOutputInCurrentSession(project, notebookFile, cellPointer)
        } == true
      }

      // Registered extensions are asked first, in sequence order, and the first non-null key
      // overrides every built-in format below.
      extractKeyByExternalProvider(node, executionCount)?.let { return it }

      when {
        // Branch order sets priority. For example, data holding both image/png and text/plain
        // yields an image key, never a text key.
        node.has("text/markdown") -> {
          val textValue = node["text/markdown"].asText()
          JupyterMarkDownKey(textValue)
        }
        node.has("image/png") -> {
          val pngNode = node["image/png"]
          asImageOutputDataKey(pngNode, JupyterOutputImageFormats.PNG, executionCount)
        }
        node.has("image/jpeg") -> {
          val jpegNode = node["image/jpeg"]
          asImageOutputDataKey(jpegNode, JupyterOutputImageFormats.JPEG, executionCount)
        }
        node.has("image/svg+xml") -> {
          val svgNode = node["image/svg+xml"]
          // textValue is null for non-string nodes, so an SVG payload that is not a string gives
          // no key.
          svgNode.textValue()?.let { JupyterSvgDataKey(it) }
        }
        getTableDataType(node, hasOutputInCurrentSession.value) != null -> {
          getTableOutputDataKey(editor, cellPointer, node, executionCount, isLastForCell, hasOutputInCurrentSession.value)
        }
        // Plain text is chosen only when it is the sole MIME entry. Data with text/plain plus an
        // unrecognized type returns null, which sends the output to the web collector.
        node.size() == 1 -> {
          node["text/plain"]?.let { asTextOutputDataKey(it, executionCount) }
        }
        else -> null
      }
    }
    JupyterOutputType.STREAM -> {
      val hasOutputInCurrentSession = lazy(LazyThreadSafetyMode.NONE) {
        editor.project?.let { project ->
          val notebookFile = runReadAction { editor.getNotebook() }
          hasOutputInCurrentSession(project, notebookFile, cellPointer)
        } == true
      }
      // For streams the whole output JSON is inspected rather than a data object, and only a
      // PySpark table becomes a table key.
      if (getTableDataType(output.json, hasOutputInCurrentSession.value) == DSTableDataType.PYSPARK_TABLE) {
        getTableOutputDataKey(editor, cellPointer, output.json, null, isLastForCell, hasOutputInCurrentSession.value)
      }
      else {
        // Any other stream uses its text field, whether that field is one string or an array of
        // lines.
        output.json["text"]?.let { asTextOutputDataKey(it, null) }
      }
    }
    JupyterOutputType.ERROR -> asErrorOutputDataKey(output.json)
  }

  /**
   * Yields null when no extension returns a key.
   */
  private fun extractKeyByExternalProvider(
    outputJson: ObjectNode,
    executionCount: Int?
  ) = NotebookObjectOutputDataKeyExtractor.EP_NAME.extensions
    .asSequence()
    .mapNotNull { it.extractKeyFromExtension(outputJson, executionCount) }
    .firstOrNull()

  private fun asTextOutputDataKey(node: JsonNode, executionCount: Int?): JupyterTextOutputDataKey {
    // An array becomes one entry per element; a single value becomes a one-element list.
    val listOfLines = if (node is ArrayNode) node.map { it.asText() } else listOf(node.asText())
    return JupyterTextOutputDataKey(listOfLines, executionCount)
  }

  private fun asErrorOutputDataKey(node: JsonNode): JupyterErrorOutputDataKey {
    val exceptionType = node["ename"].asText()
    val exceptionValue = node["evalue"].asText()

    // A traceback that is not an array becomes a single-entry list with no newline appended.
    val tracebackLinesNode = node["traceback"]
    /* Every traceback line except the last one gets a trailing "\n" */
    val tracebackLines = if (tracebackLinesNode is ArrayNode) tracebackLinesNode.mapIndexed { index, it ->
      if (index != tracebackLinesNode.size() - 1) it.asText() + "\n" else it.asText()
    }
    else listOf(tracebackLinesNode.asText())

    return JupyterErrorOutputDataKey(exceptionType, exceptionValue, tracebackLines)
  }

  /**
   * The image payload must be a JSON string; otherwise no key results and the output falls through
   * to the web collector.
   */
  private fun asImageOutputDataKey(node: JsonNode, imageFormat: JupyterOutputImageFormats, executionCount: Int?) =
    node.textValue()?.let { JupyterImageOutputDataKey(it, imageFormat, executionCount) }

}
