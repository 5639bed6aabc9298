/*
 * Configures the grid for notebook data tables: it switches off editing, builds column-header
 * tooltips and hooks the grid into data export. getColumnTooltipHtml reads the column from the
 * grid's data model. A DSGridColumn that carries statistics, and is not an index column, gets a
 * two-column HTML table built with kotlinx.html. Any other column gets a short bold-name-and-type
 * line. createDumpSource takes the viewer from the grid's DSDataHookUp loader, and
 * createDumpHandler and isDumpEnabled then cast the source they receive back to DSDataGridSource.
 */
package org.jetbrains.plugins.notebooks.tables.panel

import com.intellij.database.datagrid.CoreGrid
import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridHelperImpl
import com.intellij.database.datagrid.GridRow
import com.intellij.database.datagrid.ModelIndex
import com.intellij.database.dump.DumpHandler
import com.intellij.database.dump.ExtractionHelper
import com.intellij.database.extractors.DataExtractorFactory
import com.intellij.database.extractors.ExtractionConfig
import com.intellij.database.run.actions.DumpSource
import com.intellij.database.run.ui.DataAccessType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.ColorUtil
import com.intellij.ui.JBColor
import java.awt.Color
import kotlinx.html.TBODY
import kotlinx.html.body
import kotlinx.html.html
import kotlinx.html.style
import kotlinx.html.table
import kotlinx.html.tbody
import kotlinx.html.td
import kotlinx.html.th
import kotlinx.html.tr
import kotlinx.html.stream.createHTML
import org.jetbrains.plugins.notebooks.tables.ColumnDescriptionStatistics
import org.jetbrains.plugins.notebooks.tables.DSDataHookUp
import org.jetbrains.plugins.notebooks.tables.DSGridColumn
import org.jetbrains.plugins.notebooks.tables.api.StatisticsTooltipFields
import org.jetbrains.plugins.notebooks.tables.dump.DSDataGridSource

class DSGridHelper(insideNotebook: Boolean = true) : GridHelperImpl(insideNotebook) {
  /**
   * This and the next three overrides all return false, so the grid offers no editing target, no
   * row adding, no cell editing and no column changes.
   */
  override fun hasTargetForEditing(grid: CoreGrid<GridRow?, GridColumn?>): Boolean {
    return false
  }

  override fun canAddRow(grid: CoreGrid<GridRow, GridColumn>): Boolean {
    return false
  }

  override fun isEditable(grid: CoreGrid<GridRow?, GridColumn?>): Boolean {
    return false
  }

  override fun canMutateColumns(grid: CoreGrid<GridRow?, GridColumn?>): Boolean {
    return false
  }

  override fun getColumnTooltipHtml(grid: CoreGrid<GridRow?, GridColumn?>, columnIdx: ModelIndex<GridColumn?>): String? {
    val columnObj = grid.getDataModel(DataAccessType.DATA_WITH_MUTATIONS).getColumn(columnIdx) ?: return null
    val dsGridColumn = columnObj as? DSGridColumn
    // Columns that are not DSGridColumn have no flag, so they default to showing the type name.
    val showTypeName = dsGridColumn?.showTypeName ?: true
    val type = if (showTypeName) columnObj.typeName else null
    val name = grid.getUnambiguousColumnName(columnIdx)

    val columnDescriptionData = dsGridColumn?.descriptionData
    // Columns without statistics fall back to the short single-line tooltip.
    if (columnDescriptionData == null) return composeColumnTooltipHtmlWithoutDescriptionData(name, type)

    // Index columns also use the short form even when statistics are present.
    return if (dsGridColumn?.isIndexColumn == true) composeColumnTooltipHtmlWithoutDescriptionData(name, type) else composeColumnTooltipHtmlWithDescriptionData(name, type, columnDescriptionData)
  }

  private fun composeColumnTooltipHtmlWithDescriptionData(name: String, type: String?, columnDescriptionData: ColumnDescriptionStatistics): String {
    val indexSeparator: Int
    val widthLeft: String
    val widthRight: String
    // The chosen statistic decides where the inner separator goes and how the 150px is split. If
    // mean is present, the separator follows index 1 with 90px/60px columns. Otherwise, if min is
    // present, it follows index 1 with 60px/90px. Otherwise it follows index 2. For example, four
    // statistics without mean or min get a separator after the third one.
    if (columnDescriptionData.columnStatistics.any { it.statisticsName == StatisticsTooltipFields.mean }) {
      indexSeparator = 1
      widthLeft = composeWidth(90)
      widthRight = composeWidth(60)
    }
    else if (columnDescriptionData.columnStatistics.any { it.statisticsName == StatisticsTooltipFields.min }) {
      indexSeparator = 1
      widthLeft = composeWidth(60)
      widthRight = composeWidth(90)
    }
    else {
      indexSeparator = 2
      widthLeft = composeWidth(60)
      widthRight = composeWidth(90)
    }

    // The header cell spans both columns, so its width is the sum of the two columns.
    val widthSum = composeWidth(90 + 60)
    val colorGray = "color: " + ColorUtil.toHex(TooltipColors.GRAY) + ";"
    val colorRed = "color: " + ColorUtil.toHex(TooltipColors.RED) + ";"
    val colorSeparator = ColorUtil.toHex(TooltipColors.SEPARATOR)

    return createHTML().html {
      body {
        table {
          style = "border-spacing: 0; border-collapse: collapse;"
          tbody {
            tr {
              th {
                attributes += "colspan" to "2"
                style = "text-align: left;" + widthSum
                +name
              }
            }

            addSeparator(color = colorSeparator)

            tr {
              td {
                attributes += "valign" to "top"
                style = "text-align: left;" + colorGray + widthLeft
                +StatisticsTooltipFields.dataType
              }

              td {
                style = "text-align: right; font-family: 'JetBrains Mono', monospace;" + widthRight
                +(type ?: "")
              }
            }

            // Each statistic becomes one row, with its name in gray on the left and its value in
            // monospace on the right.
            columnDescriptionData.columnStatistics.forEachIndexed { index, (statisticsName, statisticsValue) ->
              tr {
                td {
                  attributes += "valign" to "top"
                  style = "text-align: left;" + colorGray + widthLeft
                  +statisticsName
                }

                td {
                  style = "text-align: right; font-family: 'JetBrains Mono', monospace;" + widthRight
                  // The missing count turns red unless its text is exactly "0", because the
                  // comparison is done on strings.
                  if (statisticsName == StatisticsTooltipFields.missing && statisticsValue != "0")
                    style += colorRed
                  +statisticsValue
                }
              }

              // Lists of three or fewer statistics get no inner separator.
              if (index == indexSeparator && columnDescriptionData.columnStatistics.size > 3)
                addSeparator(color = colorSeparator)
            }
          }
        }
      }
    }
  }

  /**
   * Adds two spacer rows: the first draws the bottom border line and the second adds empty space
   * below it. A zero font size keeps the empty cells at the 4px height instead of text height.
   */
  private fun TBODY.addSeparator(color: String) {
    val paddingStyle = "border-bottom: 1px solid $color;"
    tr {
      td {
        style = paddingStyle + "height:4px; font-size:0px;"
      }
      td {
        style = paddingStyle + "height:4px; font-size:0px;"
      }
    }
    tr {
      td {
        style = "height:4px; font-size:0px;"
      }
      td {
        style = "height:4px; font-size:0px;"
      }
    }
  }


  /**
   * For example, composeWidth(90) yields "width: 90px;", which is concatenated directly into style
   * strings.
   */
  private fun composeWidth(width: Int) = "width: " + width + "px;"

  /**
   * An empty name or type is left out, and the colon appears only when both are present. For
   * example, name "age" with type "int" gives a bold "age" followed by ": int" inside an html
   * element.
   */
  private fun composeColumnTooltipHtmlWithoutDescriptionData(name: String, type: String?): String {
    val builder = HtmlBuilder()
    if (StringUtil.isNotEmpty(name)) {
      builder.append(HtmlChunk.text(name).bold())
      if (StringUtil.isNotEmpty(type)) builder.append(": ")
    }
    if (StringUtil.isNotEmpty(type)) {
      builder.append(type ?: "")
    }
    return builder.wrapWith("html").toString()
  }

  override fun createDumpSource(grid: DataGrid, e: AnActionEvent): DSDataGridSource? {
    // Returns null when the hookup is not a DSDataHookUp or when the loader or viewer is null, so
    // no dump source is offered.
    return (grid.dataHookup as? DSDataHookUp)?.loader?.viewer?.let {
      DSDataGridSource(grid, it)
    }
  }

  override fun createDumpHandler(source: DumpSource<*>, manager: ExtractionHelper, factory: DataExtractorFactory, config: ExtractionConfig): DumpHandler<*> {
    // The hard cast throws ClassCastException for a source not made by createDumpSource.
    val source = source as DSDataGridSource
    return DSGridDumpHandler(manager, factory, config, source, source.grid.project, source.grid, source.nameProvider)
  }

  override fun isDumpEnabled(source: DumpSource<*>): Boolean {
    val typedSource = source as DSDataGridSource
    // Export is enabled only for a ready, non-empty grid whose viewer loads the full table.
    return typedSource.grid.isReady && !typedSource.grid.isEmpty && typedSource.viewer.loadFullTable
  }

  /**
   * Each getter calls namedColor on every access, so the colors are looked up again each time a
   * tooltip is built.
   */
  private object TooltipColors {
    val RED: Color
      get() = JBColor.namedColor("Label.errorForeground", JBColor.RED)
    val SEPARATOR: Color
      get() = JBColor.namedColor("ToolTip.borderColor", JBColor.GRAY)
    val GRAY: Color
      get() = JBColor.namedColor("ToolTip.infoForeground", JBColor.GRAY)
  }
}
