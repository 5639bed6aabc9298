/*
 * Carries what DSTableFileEditor needs to show a table in its own tab: the command executor, the
 * output data and whether the full table is loaded.
 */
package org.jetbrains.plugins.notebooks.tables.editor

import com.intellij.openapi.project.Project
import com.intellij.testFramework.LightVirtualFile
import org.jetbrains.plugins.notebooks.tables.DSTableDataManager
import org.jetbrains.plugins.notebooks.tables.DSTableViewerImpl
import org.jetbrains.plugins.notebooks.tables.api.DSTableCommandExecutor
import org.jetbrains.plugins.notebooks.tables.api.DSTableOutputData
import org.jetbrains.plugins.notebooks.tables.api.DSTableText
import org.jetbrains.plugins.notebooks.tables.py.DSTableDataType

/**
 * Represents a table opened as a separate editor tab.
 */
class DSTableVirtualFile private constructor(tabName: String) : LightVirtualFile(tabName, DSTableFileType, "") {
  var commandExecutor: DSTableCommandExecutor? = null
  var outputData: DSTableOutputData? = null
  var loadFullTable: Boolean = false

  /**
   * Takes the state of an existing viewer. It uses the manager's truncated data for the viewer's
   * id, or, if none is stored, a placeholder with empty text built from the viewer's expression
   * and type and titled DEFAULT_EDITOR_TAB_NAME.
   */
  constructor(tabName: String, project: Project, viewer: DSTableViewerImpl) : this(tabName) {
    commandExecutor = viewer.tableCommandExecutor
    outputData = DSTableDataManager.getInstance(project).getTruncatedTableData(viewer.dataId) ?: DSTableOutputData(
      viewer.currentExpression,
      DEFAULT_EDITOR_TAB_NAME,
      DSTableText("", ""),
      viewer.tableDataProvider.type)
    loadFullTable = viewer.loadFullTable
  }

  /**
   * Builds the tab from a variable name alone. The tab name also serves as the data title, and the
   * full table is always requested.
   */
  constructor(tabName: String,
              varName: String,
              tableType: DSTableDataType,
              executor: DSTableCommandExecutor) : this(tabName) {
    commandExecutor = executor
    outputData = DSTableOutputData(varName, tabName, DSTableText("", ""), tableType)
    loadFullTable = true
  }

  override fun isWritable(): Boolean = true
}
