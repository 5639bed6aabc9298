/*
 * Describes one grid column built by createColumns; index columns report the highlighted
 * attribute, and all others report none.
 */
package org.jetbrains.plugins.notebooks.tables

import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.mutating.ColumnDescriptor

class DSGridColumn(override val name: String,
                   override val type: Int,
                   override val typeName: String?,
                   val showTypeName: Boolean,
                   override val columnNumber: Int,
                   val isIndexColumn: Boolean,
                   val descriptionData: ColumnDescriptionStatistics?) : GridColumn {
  /**
   * Returns the shared HIGHLIGHTED_COLUMN set rather than building a new set on each call.
   */
  override fun getAttributes(): Set<ColumnDescriptor.Attribute> = if (isIndexColumn) HIGHLIGHTED_COLUMN else emptySet()
}
