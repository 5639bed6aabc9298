/*
 * Holds the metadata read for one data frame: row count, index column width, and column names with
 * their types. The optional extras are often set after construction, for example by getTableInfo,
 * which is why several of them are var.
 */
package org.jetbrains.plugins.notebooks.tables.api

import org.jetbrains.plugins.notebooks.tables.ColumnDescriptionStatistics
import org.jetbrains.plugins.notebooks.tables.ColumnTreeNode

/**
 * columnTypes may hold null where a column's type is unknown, and hierarchyRoot and
 * columnsDescribeInfo stay null unless something provides them.
 */
data class DSDataFrameInfo constructor(val rows: Int,
                                                   val indexColumnWidth: Int,
                                                   val columnNames: List<String>,
                                                   val columnTypes: List<String?>,
                                                   var dim: String? = null,
                                                   var tableType: String? = null,
                                                   var documentationUrl: String? = null,
                                                   val hierarchyRoot: ColumnTreeNode? = null,
                                                   var columnsDescribeInfo: List<ColumnDescriptionStatistics>? = null)
