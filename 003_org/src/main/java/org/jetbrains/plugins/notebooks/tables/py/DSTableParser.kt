/*
 * Turns HTML tables with class "dataframe" and a delimited info string into frame metadata and
 * column data, using Jsoup. parseDataFrameInfo splits the text into a type header, a shape, HTML
 * and column types. Header names come from the thead rows, with colspan widened and the header
 * levels joined by MULTIINDEX_SEPARATOR. Body cells are read from the tbody rows, and each rowspan
 * is padded with empty strings. setDataFrameDimensions reads rows, names and index width, so it
 * runs only once the info object is built.
 */
package org.jetbrains.plugins.notebooks.tables.py

import org.jetbrains.plugins.notebooks.tables.DSTableBundle
import org.jetbrains.plugins.notebooks.tables.DSTableData
import org.jetbrains.plugins.notebooks.tables.DSTableDataException
import org.jetbrains.plugins.notebooks.tables.DSTableDataManager
import org.jetbrains.plugins.notebooks.tables.DataId
import org.jetbrains.plugins.notebooks.tables.api.DSDataFrameInfo
import org.jetbrains.plugins.notebooks.tables.typeErrorMessage
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.TextNode
import org.jsoup.parser.Parser

const val MULTIINDEX_SEPARATOR = "\n"

internal const val TABLE_TYPE_NEXT_VALUE_SEPARATOR = "__pydev_table_column_type_val__"

/**
 * For example "(3, 5)" gives [3, 5], and any part that is not an integer becomes 0, so "(3, ?)"
 * gives [3, 0].
 */
fun parseDataFrameShape(shapeStr: String): List<Int> {
  val shape = shapeStr.trim().removeSurrounding("(", ")")
  return shape.split(",").map { it.trim() }.map {
    try {
      it.toInt()
    }
    catch (e: NumberFormatException) {
      0
    }
  }
}

fun parseDataFrameInfo(text: String, typeName: String): DSDataFrameInfo {
  val result = text.split("__pydev_val__")
  if (result.isNotEmpty() && !result[0].contains(typeName))
    throw DSTableDataException(typeErrorMessage(typeName, text))

  // Exactly four segments are expected: the type header, the dimensions, the HTML table and the
  // column types.
  if (result.size != 4)
    throw DSTableDataException("Error occurred: $text")

  val (dimensions, htmlTable, types) = result.drop(1).map { it.trim() }

  // Only the row count is used, because the column names come from the HTML header instead.
  val (rows, _) = parseDataFrameShape(dimensions)
  val columnNames = getColsFromHtml(htmlTable)
  val indexColumnWidth = getIndexColumnWidth(htmlTable)
  val columnTypes = getColumnTypes(types, columnNames.size)

  return DSDataFrameInfo(rows, indexColumnWidth, columnNames, columnTypes)
}


private fun Element.unwrapElement(): String?{
  val un = this.unwrap() ?: return null
  // A text child gives its raw text, and any other node gives its HTML; the entities are then
  // unescaped.
  val node = (un as? TextNode)?.wholeText ?: un.toString()
  return Parser.unescapeEntities(node, true)
}

private fun Element.getIntAttr(attrKey: String): Int {
  val str = this.attr(attrKey)
  if (str.isEmpty())
    return 1 // a missing span attribute means a span of 1
  try {
    return str.toInt()
  } catch (e: NumberFormatException) {
    return 1
  }
}

fun getIndexColumnWidth(tableHtml: String): Int {
  val table = Jsoup.parse(tableHtml).select("table[class=dataframe]")
  val rows = table.select("tbody").select("tr")
  if (rows.size > 0)
    // The number of th cells in the first body row is taken as the number of index levels.
    return rows[0].select("th").size

  return 1
}

fun getColsFromHtml(tableHtml: String): List<String>{
  val doc = Jsoup.parse(tableHtml)
  val lines = doc.select("table[class=dataframe]").select("thead").select("tr")
  val cols = mutableListOf<MutableList<String>>()
  // Only the first header row creates columns. With "A" (colspan 2) over "x" and "y", the result
  // is ["A\nx", "\ny"].
  for ((i, line)  in lines.withIndex()) {
    var headIndex = 0
    for (el in line.select("th")) {
      val columnsNum = el.getIntAttr("colspan")
      if (i == 0) {
        repeat(columnsNum) { cols.add(mutableListOf()) }
      }
      cols[headIndex].add(el.unwrapElement() ?: "")
      repeat(columnsNum - 1) {
        cols[headIndex + it + 1].add("")
      }
      headIndex += columnsNum
    }
  }
  return cols.map { it.joinToString(MULTIINDEX_SEPARATOR) }
}

private fun getColumnTypes(data: String, numberOfColumns: Int): List<String?> {
  val types = data.split(TABLE_TYPE_NEXT_VALUE_SEPARATOR)
  // On a count mismatch, an all-null list of the right length is returned, so later code can still
  // index it by column.
  return if (types.size == numberOfColumns) {
    types
  }
  else {
    DSTableDataManager.LOG.warn("Can't parse DataFrame. Number of columns: $numberOfColumns, number of data type values: ${types.size}, text to parse: ${data.take(100)}")
    (0 until numberOfColumns).map { null }
  }
}

fun parseTableHtmlToFrameInfo(tableHtml: String): DSDataFrameInfo {
  val columnNames = getColsFromHtml(tableHtml)
  // HTML alone carries no dtype information, so every type is null.
  val columnTypes: List<String?> = columnNames.indices.map { null }
  val indexWidth = getIndexColumnWidth(tableHtml)
  val doc = Jsoup.parse(tableHtml)
  val rows = doc.select("table[class=dataframe]").select("tbody").select("tr")

  val dataFrameInfo = DSDataFrameInfo(rows.size, indexWidth, columnNames, columnTypes)
  setDataFrameDimensions(tableHtml, dataFrameInfo)
  return dataFrameInfo
}

fun parseTableHtmlToData(id: DataId, tableHtml: String) : DSTableData{
  val doc = Jsoup.parse(tableHtml)
  val table = doc.select("table[class=dataframe]")
  if (table.size == 0){
    DSTableDataManager.LOG.error("Error table output: " + tableHtml)
  }

  val cols = getColsFromHtml(tableHtml).toMutableList()
  val columns = mutableListOf<MutableList<String>>()
  repeat(cols.size) { columns.add(mutableListOf()) }

  val rows = table.select("tbody").select("tr")
  for (row in rows.withIndex()){
    var colIndex = 0
    // Columns already filled by a rowspan from an earlier row are skipped. If an index cell with
    // rowspan 2 in row 0 makes column 0 [v, ""], then row 1's cells start at column 1.
    while (columns[colIndex].size >= row.index + 1)
      colIndex += 1
    val rowValues = row.value.select("th,td")
    for (el in rowValues) {
      columns[colIndex].add(el.unwrapElement() ?: "")
      val rows = el.getIntAttr("rowspan")
      repeat(rows - 1) { columns[colIndex].add("") }
      colIndex += 1
    }
  }
  return DSTableData(id, columns)
}

fun setDataFrameDimensions(tableHtml: String?, dataFrameInfo: DSDataFrameInfo) {
  var dimensions =
    tableHtml?.let {
      val document = Jsoup.parse(tableHtml)
      document.select("p").lastOrNull()?.unwrapElement()
    }
  // With no last p element, or an empty one, the text is built from rows and the data column
  // count, which is the names minus the index width.
  if (dimensions.isNullOrEmpty()) {
    dimensions = DSTableBundle.message("ds.table.dimensions.info",
                                       dataFrameInfo.rows,
                                       (dataFrameInfo.columnNames.size - dataFrameInfo.indexColumnWidth))
  }
  dataFrameInfo.dim = dimensions
}
