/*
 * Groups a table's optional variable name, tab title, text forms and data type.
 */
package org.jetbrains.plugins.notebooks.tables.api

import org.jetbrains.plugins.notebooks.tables.py.DSTableDataType

data class DSTableOutputData(
  val varName: String?,
  val editorTabName: String,
  val tableText: DSTableText,
  val dataType: DSTableDataType
)
