// Stand-in for the IDE host: a column of a data grid (Kotlin shape: its callers override its properties).
package com.intellij.database.datagrid

import com.intellij.database.datagrid.mutating.ColumnDescriptor

interface GridColumn : ColumnDescriptor {
  val name: String
  val type: Int
  val typeName: String?
  val columnNumber: Int
}
