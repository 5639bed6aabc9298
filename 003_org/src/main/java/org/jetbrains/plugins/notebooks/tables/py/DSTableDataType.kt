package org.jetbrains.plugins.notebooks.tables.py

/**
 * The kinds of table data a value can be shown as.
 */
enum class DSTableDataType {
  PANDAS_DATA_FRAME,
  PANDAS_SERIES,
  NUMPY_ARRAY,
  POLARS_TABLE,
  GENERIC_TABLE,
  PYSPARK_TABLE,
  EXTERNAL
}
