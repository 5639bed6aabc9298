// Stand-in for the IDE host: Kotlin helpers of data grid hook-ups.
package com.intellij.database.datagrid

fun GridDataHookUp<GridRow, GridColumn>.setPageSize(helper: GridHelper) {
}

/** The file editor the grid is shown in; none here (no editor windows). */
fun DataGrid?.getOuterFileEditor(): com.intellij.openapi.fileEditor.FileEditor? = null
