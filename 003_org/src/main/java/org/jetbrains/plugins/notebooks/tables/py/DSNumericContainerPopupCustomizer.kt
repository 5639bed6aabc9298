/*
 * Opens a Python numeric container's full value in a table editor. The table type is derived from
 * the debug value, and the frame accessor is wrapped in a DSFrameAccessorCommandExecutor. A
 * DSTableVirtualFile named after the variable is then opened and focused in the project's editor.
 */
package org.jetbrains.plugins.notebooks.tables.py

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.jetbrains.python.debugger.PyDebugValue
import com.jetbrains.python.debugger.PyFrameAccessor
import com.jetbrains.python.debugger.pydev.tables.PyNumericContainerPopupCustomizer
import org.jetbrains.plugins.notebooks.tables.DSTableBundle
import org.jetbrains.plugins.notebooks.tables.DSTableDataException
import org.jetbrains.plugins.notebooks.tables.editor.DSTableVirtualFile

class DSNumericContainerPopupCustomizer : PyNumericContainerPopupCustomizer {
  override fun showFullValuePopup(frameAccessor: PyFrameAccessor, debugValue: PyDebugValue) {
    val commandExecutor = DSFrameAccessorCommandExecutor(frameAccessor)

    // This check runs before the project lookup, so an unsupported type throws even when the
    // accessor has no project.
    val tableDataType = getDSTableDataType(debugValue)
                        ?: throw DSTableDataException(
                          DSTableBundle.message("ds.table.type.is.not.supported", "${debugValue.type}"))

    // Without a project, nothing is opened and the call returns quietly.
    val project = frameAccessor.project ?: return

    // The variable name serves both as the tab title and as the expression the executor evaluates.
    val calculatedData = DSTableVirtualFile(
      tabName = debugValue.name,
      varName = debugValue.name,
      tableType = tableDataType,
      executor = commandExecutor
    )

    FileEditorManager.getInstance(project).openEditor(OpenFileDescriptor(project, calculatedData), true)
  }
}
