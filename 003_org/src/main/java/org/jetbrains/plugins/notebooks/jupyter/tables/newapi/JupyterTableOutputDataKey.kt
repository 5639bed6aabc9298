/*
 * Classifies a Jupyter output bundle (a JSON object keyed by MIME type or by stream fields) as one
 * of several table kinds and wraps it in an output data key for the notebook editor.
 * getTableOutputDataKey drives the flow: getTableDataType runs text-based detectors,
 * getTableDataText picks the fields used as visual and code text, and createTableOutputDataKey
 * binds the result to the cell's current interval. Series and NumPy detection also require that
 * the cell has output in the live kernel session, as reported by hasOutputInCurrentSession. The
 * PySpark detector trims the stream's text array in place, so later reads of that object see the
 * trimmed lines.
 */
package org.jetbrains.plugins.notebooks.jupyter.tables.newapi

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterInlayProgressStatusManager
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionManager
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.editor.outputs.JupyterTableOutputDataKey
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.getNotebook
import org.jetbrains.plugins.notebooks.tables.ExternalTableDataProviderFactory
import org.jetbrains.plugins.notebooks.tables.api.DSTableText
import org.jetbrains.plugins.notebooks.tables.py.DSTableDataType
import org.jetbrains.plugins.notebooks.tables.py.DSTableDataType.*
import org.jetbrains.plugins.notebooks.tables.py.providers.DsPolarsTableDataProvider
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointer
import org.jetbrains.plugins.notebooks.visualization.outputs.NotebookOutputDataKey
import org.jsoup.Jsoup

/**
 * The first matching branch wins, so the order sets precedence: an object that passes both the
 * Polars and the pandas checks becomes POLARS_TABLE. A null result means the output is not treated
 * as a table.
 */
internal fun getTableDataType(
  dataObject: ObjectNode,
  hasOutputInCurrentSession: Boolean,
): DSTableDataType? = when {
  isPolarsDataFrame(dataObject) -> POLARS_TABLE
  isPandasDataFrame(dataObject) -> PANDAS_DATA_FRAME
  isPandasSeries(dataObject, hasOutputInCurrentSession) -> PANDAS_SERIES
  isNumpyArray(dataObject, hasOutputInCurrentSession) -> NUMPY_ARRAY
  isGenericTableData(dataObject) -> GENERIC_TABLE
  isPySparkTableData(dataObject) -> PYSPARK_TABLE
  // Each registered provider gets the whole object serialized to a JSON string, and one capable
  // provider is enough to classify the output as EXTERNAL.
  ExternalTableDataProviderFactory.EP_NAME.extensionList.any {
    it.getDataProviderCapableToParseDataOrNull(dataObject.toString()) != null
  } -> EXTERNAL
  else -> null
}

internal fun getTableDataText(
  tableDataType: DSTableDataType,
  dataObject: ObjectNode,
): DSTableText? = when (tableDataType) {
  // Frame-like types show the HTML rendering and keep text/plain as the code text. pandas frames
  // are only chosen when both keys exist.
  PANDAS_DATA_FRAME,
  POLARS_TABLE,
  GENERIC_TABLE,
  -> DSTableText(
    visual = elementToString(dataObject.get("text/html")),
    code = elementToString(dataObject.get("text/plain")),
  )
  PANDAS_SERIES -> DSTableText(
    visual = elementToString(dataObject.get("text/plain")),
    code = elementToString(dataObject.get("text/plain")),
  )
  NUMPY_ARRAY -> DSTableText(
    visual = elementToString(dataObject.get("text/plain")),
    code = elementToString(dataObject.get("text/plain")),
  )
  // PySpark output is a stdout stream, so its lines come from "text", already trimmed by
  // isPySparkTableData.
  PYSPARK_TABLE -> DSTableText(
    visual = elementToString(dataObject.get("text")),
    code = elementToString(dataObject.get("text")),
  )
  // EXTERNAL yields no text, which makes getTableOutputDataKey return null for that type.
  EXTERNAL -> null
}

internal fun tryLoadTableDataFromRuntime(
  executionCount: Int?,
  hasOutputInCurrentSession: Boolean,
): Boolean {
  // A non-null execution count is taken to mark an execution result rather than stream output, and
  // loading from the runtime also needs the output to belong to the current session.
  val isOutputResult = executionCount != null
  return isOutputResult && hasOutputInCurrentSession
}

fun hasOutputInCurrentSession(
  project: Project,
  notebookVirtualFile: VirtualFile,
  cellPointer: NotebookIntervalPointer,
): Boolean {
  // Returns false when the project is disposed or when the notebook has no running session.
  if (project.isDisposed) return false
  val session = JupyterRuntimeService.getInstance(project).getSession(notebookVirtualFile) ?: return false
  return project.service<JupyterInlayProgressStatusManager>().hasOutput(cellPointer, session)
}

internal fun getTableOutputDataKey(
  editor: EditorImpl,
  cellPointer: NotebookIntervalPointer,
  dataObject: ObjectNode,
  executionCount: Int?,
  isLastForCell: Boolean,
  hasOutputInCurrentSession: Boolean,
): NotebookOutputDataKey? {
  val tableDataType = getTableDataType(dataObject, hasOutputInCurrentSession) ?: return null
  val tableDataText = getTableDataText(tableDataType, dataObject) ?: return null
  return createTableOutputDataKey(tableDataText, tableDataType, editor, cellPointer, executionCount, isLastForCell)
}

fun createTableOutputDataKey(
  text: DSTableText,
  type: DSTableDataType,
  editor: EditorImpl,
  cellPointer: NotebookIntervalPointer,
  executionCount: Int?,
  isLastForCell: Boolean,
): NotebookOutputDataKey? {
  // Returns null when the editor has no project or when the cell pointer no longer resolves to an
  // interval. The interval is captured as it is at creation time.
  val project = editor.project ?: return null
  val intervalCurrent = cellPointer.get() ?: return null
  val notebookVirtualFile = getNotebook(editor)
  return JupyterTableOutputDataKey(
    text = text,
    executionCount = executionCount,
    tableDataType = type,
    cellPointer = cellPointer,
    interval = intervalCurrent,
    shouldComputeAsync = JupyterCellExecutionManager.getInstance(project).shouldRequestNewAsyncComponent(cellPointer, notebookVirtualFile, isLastForCell),
  )
}

/**
 * Notebook multiline strings are stored as arrays of lines that keep their own newlines, so the
 * default empty separator rebuilds the text: ["a\n", "b"] becomes "a\nb".
 */
fun elementToString(text: JsonNode, separator: String = ""): String =
  if (text.isArray) {
    (text as ArrayNode).joinToString(separator, transform = { it.asText() })
  } else {
    text.asText()
  }

fun isPandasDataFrame(dataObject: ObjectNode): Boolean =
  dataObject.has("text/html") && dataObject.has("text/plain") && isPandasDataFrameText(elementToString(dataObject["text/html"]))

fun isPolarsDataFrame(dataObject: ObjectNode): Boolean {
  val htmlText = dataObject["text/html"]?.asText() ?: return false
  return DsPolarsTableDataProvider.extractFrameInfo(htmlText) != null
}

private fun isPandasSeries(dataObject: ObjectNode, hasOutputInCurrentSession: Boolean): Boolean =
  dataObject.size() == 1 && dataObject.has("text/plain") && isPandasSeriesText(elementToString(dataObject["text/plain"])) && hasOutputInCurrentSession

private fun isNumpyArray(dataObject: ObjectNode, hasOutputInCurrentSession: Boolean): Boolean =
  dataObject.size() == 1 && dataObject.has("text/plain") && isNumpyArrayText(elementToString(dataObject["text/plain"])) && hasOutputInCurrentSession

/**
 * Requires a table and the word "dataframe" in the HTML, and rejects any HTML containing a script
 * tag.
 */
fun isPandasDataFrameText(html: String): Boolean = !html.contains("<script") && html.contains("dataframe") && html.contains("<table")

@Suppress("unused")
fun isTableText(outputText: String): Boolean = isPandasSeriesText(outputText) || isNumpyArrayText(outputText)

/**
 * Matches only when the parsed body has exactly one table as a direct child. Nested or multiple
 * tables do not match.
 */
private fun isGenericTableData(dataObject: ObjectNode): Boolean =
  dataObject["text/html"]?.asText()?.let { htmlText -> Jsoup.parse(htmlText).body().select(" > table").size == 1 } ?: false

/**
 * Checks whether Jupyter output is PySpark output with tabular data. Compares formatting of each non-empty line with the first one.
 *
 * Example of output with additional text
 * ```
 * +---+-----+
 * | id| name|
 * +---+-----+
 * |  1|Alice|
 * |  2|  Bob|
 * |  3|Linda|
 * +---+-----+
 * only showing top 3 rows
 * ```
 *
 */
private fun isPySparkTableData(dataObject: ObjectNode): Boolean {
  if (dataObject["name"]?.asText() != "stdout") return false
  if (dataObject["output_type"]?.asText() != "stream") return false
  val textArray = dataObject["text"] as? ArrayNode ?: return false

  // If output ends with empty line, remove it
  if (textArray.last().asText() == "\n") {
    // This removes the element from the caller's object, not from a copy.
    textArray.remove(textArray.size() - 1)
  }

  // The check needs at least four elements, for example border, header, border and one row. It
  // runs before the footer line is dropped, so a footer counts toward the four.
  if (textArray.size() < 4) return false

  // Column positions are taken from the first border line, without its closing '+'. For
  // "+---+-----+" the '+' signs sit at 0, 4 and 10, so positions 0 and 4 are checked.
  val separatorIndices = textArray[0].asText()
    .mapIndexedNotNull { index: Int, char: Char -> if (char == '+') index else null }
    .dropLast(1)
  if (separatorIndices.isEmpty()) return false
  if (textArray.last().asText().startsWith("only showing top")) textArray.remove(textArray.size() - 1)
  val lines: List<String> = textArray
    .map { it.asText() }
    .filter { it.isNotBlank() }
  // Every non-blank line must have '+' or '|' at each position. "| id| name|" has '|' at 0 and 4,
  // so it passes.
  return lines.all { line ->
    separatorIndices.all { i ->
      line.getOrNull(i) == '+' || line.getOrNull(i) == '|'
    }
  }
}

fun isPandasSeriesText(text: String?): Boolean {
  if (text == null) return false
  val lines = text.lines().toMutableList()
  // Blank lines are ignored, and at least two non-blank lines must remain.
  lines.removeAll { it.isBlank() }
  if (lines.size < 2) return false
  val firstLine = lines.first()
  // Text whose first line starts with "<bound method" is rejected.
  if (firstLine.startsWith("<bound method")) return false
  // <name> <dtype: <type_name>
  if (!firstLine.contains(" ")) {
    val secondLine = lines[1]
    // A first line without spaces that ends in "Array>", followed by a line containing '[', is
    // rejected, and so is such a first line followed by a line without spaces.
    if (firstLine.endsWith("Array>") && secondLine.contains("[")) return false
    // <index>  <value> OR <name> \n <index> <value>
    if (!secondLine.contains(" ")) return false
  }
  val lastLine = lines.last().let {
    // When the last line contains "Categories", the line before it is checked instead. Because at
    // least two lines remain, that index always exists.
    if (it.contains("Categories")) lines[lines.size - 2] else it
  }
  // Name: <name>, dtype: <type_name>
  return lastLine.contains("dtype:") &&
         (listOf(")", "]", "}").none { lastLine.contains(it) } ||
          listOf("datetime", "timedelta", "period", "Sparse").any { lastLine.contains(it) })
}

/**
 * Returns whether the given output text matches the format for Numpy arrays.
 *
 * Numpy arrays in standard output or cell results are represented like `array([0,1,2,3])`. Only arrays with
 * supported shapes are returned as result. In particular, to safe UI operations, only 1d and 2d arrays are
 * supported for now.
 */
fun isNumpyArrayText(text: String?): Boolean {
  if (text == null) return false
  // "array([1, 2])" and "array([[1, 2], [3, 4]])" pass, and "array([[[1]]])" is rejected by the
  // triple-bracket prefix.
  return text.startsWith("array([") && !text.startsWith("array([[[")
}
