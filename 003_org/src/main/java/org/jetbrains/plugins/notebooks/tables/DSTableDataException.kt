package org.jetbrains.plugins.notebooks.tables

/**
 * A table command failed or its output could not be read as a table.
 */
class DSTableDataException(message: String?) : Exception(message)

/**
 * The text of the error when a command's output names another type than the one expected.
 */
fun typeErrorMessage(typeName: String, text: String): String =
  DSTableBundle.message("ds.table.type.error", typeName, text)
