/*
 * Turns a table viewer's data into grid columns and rows, and wires up the models the grid reads.
 * createColumns takes each column's type from the viewer's declared type name or, when there is
 * none, infers it from string values in the loaded rows. createRows numbers column-wise data into
 * rows. DSDataHookUp gives one list model, page model and sorting model to a DSGridLoader, so
 * loaded rows land in the model the grid shows.
 */
package org.jetbrains.plugins.notebooks.tables

import com.intellij.database.datagrid.DataConsumer
import com.intellij.database.datagrid.DataGridListModel
import com.intellij.database.datagrid.DocumentDataHookUp.DataMarkup
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridDataHookUpBase
import com.intellij.database.datagrid.GridListModelBase
import com.intellij.database.datagrid.GridRow
import com.intellij.database.datagrid.HierarchicalColumnsDataGridModel
import com.intellij.database.datagrid.MultiPageModel
import com.intellij.database.datagrid.MultiPageModelImpl
import com.intellij.database.datagrid.mutating.ColumnDescriptor
import com.intellij.database.dbimport.CsvImportUtil
import com.intellij.database.dbimport.TypeMerger
import com.intellij.database.run.ui.grid.GridModelUpdater
import com.intellij.database.run.ui.grid.GridMutationModel
import com.intellij.database.run.ui.grid.GridStorageAndModelUpdater
import com.intellij.database.run.ui.grid.HierarchicalGridStorageAndModelUpdater
import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.tables.api.DSTableViewer
import java.sql.Types
import java.util.Locale

internal fun wrapIntoHierarchicalModelIfNeeded(model: DataGridListModel, enableHierarchicalSupport: Boolean): GridListModelBase<GridRow, GridColumn> =
    if (enableHierarchicalSupport) {
      HierarchicalColumnsDataGridModel(model)
    }
    else model


/**
 * The updater is chosen by runtime type: only a model wrapped by wrapIntoHierarchicalModelIfNeeded
 * gets the hierarchical updater.
 */
internal fun createHierarchicalModelUpdaterIfNeeded(model: GridListModelBase<GridRow, GridColumn>, mutationModel: GridMutationModel): GridModelUpdater =
  if (model is HierarchicalColumnsDataGridModel) {
    HierarchicalGridStorageAndModelUpdater(model, mutationModel, null)
  } else GridStorageAndModelUpdater(model, mutationModel, null)


/**
 * The first indexColumnWidth columns become index columns, so a width of 1 marks only column 0.
 */
internal fun createColumns(v: DSTableViewer, rows: List<GridRow>): List<GridColumn> =
  (0..<v.nColumns).map { i ->
    val dataType = v.getColumnDataType(i)
    // A declared type name wins and sets showTypeName; otherwise the type is inferred from the
    // rows and named after the chosen merger.
    val (type, typeName) = if (dataType != null) {
      getTypeFromDataFrameTypeName(dataType) to dataType
    }
    else {
      val merger = determineColumnType(rows, i)
      DataMarkup.getType(merger) to merger.name
    }
    DSGridColumn(v.getColumnName(i), type, typeName, dataType != null, i, i < v.indexColumnWidth, v.getColumnDescriptionData(i))
  }


/**
 * An English locale keeps matching independent of the default locale; under a Turkish default,
 * "INT64" would lowercase with a dotless i and miss "int64". Unknown names give Types.OTHER.
 */
private fun getTypeFromDataFrameTypeName(typeName: String): Int =
  when (typeName.lowercase(Locale.ENGLISH)) {
    "object" -> Types.VARCHAR
    "float64" -> Types.DOUBLE
    "bool" -> Types.BOOLEAN
    "int64" -> Types.BIGINT
    else -> Types.OTHER
  }


/**
 * Columns are read in lockstep up to the shortest one: columns of 3 and 2 values give 2 rows,
 * numbered offset and offset + 1. Null cols gives no rows.
 */
internal fun createRows(data: DSTableData, offset: Int): List<GridRow> {
  val cols = data.cols
  val iterators = cols?.map { column -> column.iterator() } ?: return emptyList()
  // all() over an empty list of iterators is true, so without this check the loop below would
  // never end.
  if (cols.isEmpty()) return emptyList()

  return mutableListOf<GridRow>().apply {
    while (iterators.all { it.hasNext() }) {
      this.add(DataConsumer.Row.create(offset + this.size, iterators.map { it.next() }.toTypedArray<Any?>()))
    }
  }
}


/**
 * Tries to determine which [TypeMerger] is the best fit for the values in a given column.
 * Only string values other than "..." are taken into account, and only the first 200 of them.
 */
private fun determineColumnType(rows: List<GridRow>, columnIndex: Int): TypeMerger {
  // Non-strings and "..." become null but keep their place, so take(200) looks at the first 200
  // rows, nulls included.
  val values = rows.map { row ->
    when (val value = row.getValue(columnIndex)) {
      is String ->
        if (value != "...") {
          value
        }
        else {
          null
        }
      else ->
        null
    }
  }.take(200)

  return CsvImportUtil.getPreferredTypeMergerBasedOnContent(
    values, DataMarkup.STRING_MERGER, DataMarkup.INTEGER_MERGER, DataMarkup.BIG_INTEGER_MERGER, DataMarkup.DOUBLE_MERGER
  )
}


internal val HIGHLIGHTED_COLUMN = setOf(ColumnDescriptor.Attribute.HIGHLIGHTED)


/**
 * The grid's hook-up for a table viewer: a list model (hierarchical when asked for), its page and
 * sorting models, and the loader that fills them from the viewer.
 */
class DSDataHookUp(project: Project, enableHierarchicalSupport: Boolean) : GridDataHookUpBase<GridRow, GridColumn>(project) {
  private val model = wrapIntoHierarchicalModelIfNeeded(DataGridListModel(), enableHierarchicalSupport)
  private val pageModel = MultiPageModelImpl<GridRow, GridColumn>()
  // The lambda reads loader.viewer at each call, so sorting follows a viewer that a sort has
  // replaced.
  private val sortingModel = DSSortingModel { loader.viewer }

  // The loader shares pageModel and writes through an updater over model, so the rows it loads
  // show up in getDataModel().
  val loader: DSGridLoader = DSGridLoader(this, pageModel, createHierarchicalModelUpdaterIfNeeded(model, GridMutationModel()))

  override fun getDataModel(): GridListModelBase<GridRow, GridColumn> = model

  override fun getPageModel(): MultiPageModel<GridRow, GridColumn> = pageModel

  override fun getSortingModel(): DSSortingModel = sortingModel
}
