package org.jetbrains.plugins.notebooks.tables

import org.jetbrains.plugins.notebooks.tables.api.DSDataFrameInfo

/**
 * One entry of the table history: the shown expression, its frame info once known and the data
 * loaded for it so far.
 */
internal data class DSTableCommand(val exprText: String, val frameInfo: DSDataFrameInfo?, val result: DSTableData?)
