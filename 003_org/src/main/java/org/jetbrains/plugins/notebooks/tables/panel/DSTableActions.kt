/*
 * Builds the right-click menus for a data table and its header, along with the actions behind
 * them. These actions export every row to a CSV file, copy the selection, copy rows up to a limit,
 * copy column names, and open the table in an editor tab. The export and copy-all paths need a
 * DSTableModel and otherwise do nothing. Both run as background tasks that receive column-wise
 * chunks from the viewer's loadInChunks callback and rebuild them into comma-separated rows,
 * writing "NaN" as an empty field. Each menu is created anew by a PopupHandler every time it is
 * invoked.
 */
package org.jetbrains.plugins.notebooks.tables.panel

import com.intellij.icons.AllIcons
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.fileChooser.FileChooserFactory
import com.intellij.openapi.fileChooser.FileSaverDescriptor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.ui.PopupHandler
import com.intellij.ui.PopupMenuListenerAdapter
import java.awt.Component
import java.awt.Point
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import javax.swing.Icon
import javax.swing.JTable
import javax.swing.event.PopupMenuEvent
import javax.swing.table.JTableHeader
import org.jetbrains.annotations.Nls
import org.jetbrains.plugins.notebooks.tables.DSTableBundle
import org.jetbrains.plugins.notebooks.tables.DSTableDataManager
import org.jetbrains.plugins.notebooks.tables.DSTableModel
import org.jetbrains.plugins.notebooks.tables.DSTableViewerImpl
import org.jetbrains.plugins.notebooks.tables.editor.DSTableVirtualFile
import org.jetbrains.plugins.notebooks.visualization.r.VisualizationBundle
import org.jetbrains.plugins.notebooks.visualization.r.inlays.ClipboardUtils

/**
 * Row limit passed to loadInChunks by the copy-all path, and also the number shown in its limit
 * warning.
 */
private const val DS_TABLE_COPY_LIMIT = 3000

/**
 * Menu order is save, copy, copy all, then the action registered under "DS.OpenResultInNewTab";
 * that action is looked up once, when the menu is set up.
 */
fun setupTablePopupMenu(table: DSMaterialTable) {
  val copyAction = DefaultActionGroup()

  copyAction.add(
    object : DumbAwareAction(DSTableBundle.message("ds.action.table.save.as")) {
      val CELL_EXPORT_SEPARATOR = ","

      override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val fileSaverDescriptor = FileSaverDescriptor(DSTableBundle.message("ds.table.save.dataframe.title"), "")
        val saveFileDialog = FileChooserFactory.getInstance().createSaveFileDialog(fileSaverDescriptor, project)
        // A cancelled dialog returns null and ends the action before any task starts; "output.csv"
        // is only the suggested name.
        val wrapper = saveFileDialog.save("output.csv") ?: return
        val viewer = table.model as? DSTableModel ?: return

        ProgressManager.getInstance().run(
          object : Task.Backgroundable(project, DSTableBundle.message("ds.table.save.dataframe.progress")) {
            override fun run(indicator: ProgressIndicator) {
              val indicatorNotNull = ProgressManager.getInstance().progressIndicator
              indicatorNotNull.text = DSTableBundle.message("ds.table.loading.remaining.values")

              // The header line holds every column name, trimmed and escaped, before any data rows
              // follow.
              wrapper.getFile().bufferedWriter().use { writer ->
                writer.write(
                  (0 until viewer.columnCount).joinToString(
                    CELL_EXPORT_SEPARATOR
                  ) { ClipboardUtils.escape(viewer.getColumnName(it).trim(), CELL_EXPORT_SEPARATOR) }
                )
                writer.newLine()
                // Refreshes the saved file's virtual file asynchronously and non-recursively, so
                // the IDE notices the newly written file.
                wrapper.getVirtualFile()?.refresh(true, false)
                viewer.viewer.loadInChunks(
                  indicatorNotNull,
                  offset = 0,
                  limit = Int.MAX_VALUE
                ) { data, _ ->
                  data ?: return@loadInChunks
                  val columns = data.cols?.map { it.iterator() } ?: return@loadInChunks
                  // Walks one iterator per column in lockstep and stops as soon as any column runs
                  // out. Columns of lengths 3 and 2 therefore yield 2 rows. A null chunk or null
                  // cols skips that chunk.
                  while (columns.all { it.hasNext() }) {
                    val row = columns.map { it.next() }
                    writer.append(row.joinToString(CELL_EXPORT_SEPARATOR) {
                      if (it == "NaN") "" else ClipboardUtils.escape(it, CELL_EXPORT_SEPARATOR)
                    })
                    writer.newLine()
                  }
                }
              }
            }
          }
        )
      }
    }
  )

  // Besides appearing in the menu, this action binds the standard copy shortcut on the table.
  copyAction.add(CopySelectedAction(DSTableBundle.message("ds.table.copy"), AllIcons.Actions.Copy, table))

  copyAction.add(
    object : AnAction(DSTableBundle.message("ds.table.copy.all")) {
      override fun actionPerformed(event: AnActionEvent) {
        val project = event.project ?: return
        loadAllElementsAndCopy(project, table)
      }
    }
  )

  val openInNewTabAction = ActionManager.getInstance().getAction("DS.OpenResultInNewTab")
  copyAction.add(openInNewTabAction)

  table.addMouseListener(object : PopupHandler() {
    override fun invokePopup(comp: Component, x: Int, y: Int) {
      val row = table.rowAtPoint(Point(x, y))
      val column = table.columnAtPoint(Point(x, y))
      // A click outside any cell gives -1 and shows no menu. A click on a cell that is not in both
      // the row and column selection narrows the selection to that single cell, so copy acts on
      // what was clicked. A click inside the current selection keeps the selection as it is.
      if (row != -1 && column != -1) {
        if (!table.isRowSelected(row) || !table.isColumnSelected(column)) {
          table.selectionModel.setSelectionInterval(row, row)
          table.columnModel.selectionModel.setSelectionInterval(column, column)
        }

        val menu = ActionManager.getInstance()
          .createActionPopupMenu(ActionPlaces.EDITOR_POPUP, copyAction)
          .component
        // Keeps table.showingPopup true exactly while this menu is visible.
        menu.addPopupMenuListener(object : PopupMenuListenerAdapter() {
          override fun popupMenuWillBecomeVisible(e: PopupMenuEvent?) {
            table.showingPopup = true
          }

          override fun popupMenuWillBecomeInvisible(e: PopupMenuEvent?) {
            table.showingPopup = false
          }
        })
        menu.show(comp, x, y)
      }
    }
  })
}

/**
 * Copies the table's current selection as comma-separated text through ClipboardUtils.
 */
private class CopySelectedAction(text: String, icon: Icon, private val table: JTable) : AnAction(text, null, icon), DSTableAction {
  init {
    // Registering on the table component makes the standard copy keystroke fire this action while
    // the table has focus, even with no menu open.
    registerCustomShortcutSet(CommonShortcuts.getCopy(), table)
  }

  override fun actionPerformed(event: AnActionEvent) {
    ClipboardUtils.copySelectedToClipboard(table, ",")
  }
}

/**
 * Copies at most DS_TABLE_COPY_LIMIT rows to the system clipboard in a background task. It returns
 * at once if the model is not a DSTableModel.
 */
private fun loadAllElementsAndCopy(project: Project, table: DSMaterialTable) {
  val viewer = table.model as? DSTableModel ?: return
  ProgressManager.getInstance().run(
    object : Task.Backgroundable(project, DSTableBundle.message("ds.table.copy.dataframe")) {
      override fun run(indicator: ProgressIndicator) {
        val indicatorNotNull = ProgressManager.getInstance().progressIndicator
        indicatorNotNull.text = DSTableBundle.message("ds.table.loading.remaining.values")

        val sb = StringBuilder()
        viewer.viewer.loadInChunks(
          indicatorNotNull,
          offset = 0,
          limit = DS_TABLE_COPY_LIMIT
        ) { data, endOfTableReached ->
          if (data == null) {
            // A null chunk before the end of the table produces the limit warning. A null chunk at
            // the end produces nothing.
            if (!endOfTableReached) {
              showCopyWarning(
                project,
                VisualizationBundle.message("clipboard.utils.copy.load.limit", DS_TABLE_COPY_LIMIT),
              )
            }
            return@loadInChunks
          }

          val columns = data.cols?.map { it.iterator() }
          // Missing cols produce a loading-error warning and skip only that chunk; rows from other
          // chunks are still collected.
          if (columns == null) {
            showCopyWarning(
              project,
              DSTableBundle.message("ds.table.copy.loading.error"),
            )
            return@loadInChunks
          }

          while (columns.all { it.hasNext() }) {
            val row = columns.map { it.next() }
            sb.append(row.joinToString(",") {
              if (it == "NaN") "" else ClipboardUtils.escape(it, ",")
            })
            sb.append("\n")
          }
        }

        // Whatever was collected goes to the clipboard, including an empty string when no rows
        // arrived.
        val sel = StringSelection(sb.toString())
        Toolkit.getDefaultToolkit().systemClipboard.setContents(sel, sel)
      }
    }
  )
}

/**
 * Header menu with actions that copy the clicked column's name or all column names.
 */
fun setupHeaderPopupMenu(tableHeader: JTableHeader, table: JTable) {
  val contextMenu = object : DefaultActionGroup() {
    // Model index of the column under the last header popup, shared between the mouse handler and
    // the copy action; null until the first popup.
    var popupColumnIndex : Int? = null
  }

  contextMenu.add(
    object : AnAction(
      DSTableBundle.message("ds.table.copy.column.name"),
      DSTableBundle.message("ds.table.copy.column.name.descr"),
      AllIcons.Actions.Copy
    ) {
      override fun actionPerformed(e: AnActionEvent) {
        // Does nothing until a popup has recorded a column.
        contextMenu.popupColumnIndex?.let { columnIndex ->
          val sel = StringSelection(table.model.getColumnName(columnIndex))
          Toolkit.getDefaultToolkit().systemClipboard.setContents(sel, sel)
        }
      }
    }
  )

  contextMenu.add(
    object : AnAction(DSTableBundle.message("ds.table.copy.all.columns")) {
      override fun actionPerformed(event: AnActionEvent) {
        val columns = (0..<table.model.columnCount)
          .map {
            val columnName = table.model.getColumnName(it)
            // A lone column name is copied raw. With two or more columns, each name is escaped and
            // then joined with commas.
            if (table.model.columnCount > 1) ClipboardUtils.escape(columnName, ",") else columnName
          }
        val sel = StringSelection(columns.joinToString(","))
        Toolkit.getDefaultToolkit().systemClipboard.setContents(sel, sel)
      }
    }
  )

  tableHeader.addMouseListener(object : PopupHandler() {
      override fun invokePopup(comp: Component, x: Int, y: Int) {
        val menu = ActionManager.getInstance()
          .createActionPopupMenu(ActionPlaces.EDITOR_POPUP, contextMenu)
          .component
        // Converts the view index to a model index so the right name is copied after columns are
        // reordered. It is set before show so the action reads the current column.
        contextMenu.popupColumnIndex = table.convertColumnIndexToModel(table.columnAtPoint(Point(x, y)))
        menu.show(comp, x, y)
      }
  })
}

/**
 * Falls back to the tab name "Out" when there is no truncated data or it has no editorTabName. The
 * editor opens with focus.
 */
fun openInEditorTab(project: Project, viewer: DSTableViewerImpl) {
  val tableName = DSTableDataManager.getInstance(project).getTruncatedTableData(viewer.dataId)?.editorTabName ?: "Out"
  val file = DSTableVirtualFile(tableName, project, viewer)
  FileEditorManager.getInstance(project).openEditor(OpenFileDescriptor(project, file), true)
}

/**
 * Posts a warning balloon for the project through the "DSTableCopyWarning" notification group.
 */
internal fun showCopyWarning(project: Project, @Nls message: String) {
  NotificationGroupManager.getInstance()
    .getNotificationGroup("DSTableCopyWarning")
    .createNotification(message, NotificationType.WARNING)
    .notify(project)
}
