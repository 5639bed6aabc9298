/*
 * Builds the table component for a data-science view. A DSDataHookUp for the project feeds a
 * TableResultPanel, and a DSGridHelper sized for notebook or standalone use sets its page size. A
 * bind callback, handed to the panel's constructor, installs the editor helper, grid helper,
 * renderer factories, object formatter and appearance settings on the grid, with optional extra
 * rows and a border taken from panelInfo. The panel then answers FILE_EDITOR data requests itself,
 * takes focus on click and gets header action groups. Finally it is wrapped, together with the
 * hook-up's loader, in a NewDSTable.
 */
package org.jetbrains.plugins.notebooks.tables.panel

import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.DataGridAppearance
import com.intellij.database.datagrid.GridHelper
import com.intellij.database.datagrid.GridUtil
import com.intellij.database.datagrid.setPageSize
import com.intellij.database.extractors.BaseObjectFormatter
import com.intellij.database.run.ui.TableResultPanel
import com.intellij.database.run.ui.grid.editors.GridCellEditorHelper
import com.intellij.database.run.ui.grid.editors.GridCellEditorHelperImpl
import com.intellij.database.run.ui.grid.renderers.CollapsedCellRendererFactory
import com.intellij.database.run.ui.grid.renderers.DefaultBooleanRendererFactory
import com.intellij.database.run.ui.grid.renderers.DefaultNumericRendererFactory
import com.intellij.database.run.ui.grid.renderers.DefaultTextRendererFactory
import com.intellij.database.run.ui.grid.renderers.GridCellRendererFactories
import com.intellij.database.settings.DataGridAppearanceSettings
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.util.ui.JBUI
import org.jetbrains.plugins.notebooks.tables.DSDataHookUp
import org.jetbrains.plugins.notebooks.tables.DataId
import org.jetbrains.plugins.notebooks.tables.api.DSPanelInfo
import java.awt.event.MouseEvent
import java.util.function.BiConsumer
import java.awt.event.MouseAdapter

object NewDSTableProvider : DSTableProvider {

  override fun createTable(project: Project, dataId: DataId, panelInfo: DSPanelInfo?, enableHierarchicalSupport: Boolean): DSTable {
    val dataHookUp = DSDataHookUp(project, enableHierarchicalSupport)

    // A null panelInfo counts as inside a notebook, so the helper gets the notebook behaviour by
    // default.
    val insideNotebook = panelInfo?.insideNotebook ?: true
    val helper = DSGridHelper(insideNotebook)

    // The page size comes from the same helper that the bind callback later registers on the grid,
    // so paging and grid behaviour agree.
    dataHookUp.setPageSize(helper)

    val gridPopupActions = GridUtil.getGridPopupActions()
    // The panel receives this callback and applies it to its own grid and appearance, so every
    // grid setting below is tied to that panel.
    val panelBind = BiConsumer<DataGrid, DataGridAppearance> { grid, appearance ->
      GridUtil.trySetSettingsProvider(grid, appearance)
      GridCellEditorHelper.set(grid, GridCellEditorHelperImpl())
      GridHelper.set(grid, helper)
      GridCellRendererFactories.set(grid, GridCellRendererFactories(listOf(
        CollapsedCellRendererFactory(grid),
        DefaultBooleanRendererFactory(grid),
        DefaultNumericRendererFactory(grid),
        DefaultTextRendererFactory(grid)
      )))

      // One formatter instance is created per bind, and the provider lambda returns that same
      // instance on every request.
      val formatter = BaseObjectFormatter()
      grid.setObjectFormatterProvider { formatter }


      with(appearance) {
        setTransparentColumnHeaderBackground(true)
        setTransparentRowHeaderBackground(true)
        setAnonymousColumnName("")
        setResultViewAllowMultilineColumnLabels(true)
        setResultViewStriped(DataGridAppearanceSettings.getSettings().isStripedTable())
        addSpaceForHorizontalScrollbar(true)
      }
      // Only an explicit true adds the five extra rows; a null panelInfo or a null flag keeps the
      // default row count.
      if (panelInfo?.scrollPastLastLine == true) {
        appearance.setResultViewAdditionalRowsCount(5)
      }
      // As above, the border needs an explicit true; it is a one-pixel line in the editor border
      // colour around the grid panel.
      if (panelInfo?.showBorder == true) {
        grid.panel.component.border = JBUI.Borders.customLine(JBUI.CurrentTheme.Editor.BORDER_COLOR, 1)
      }


    }
    val resultPanel = object : TableResultPanel(project, dataHookUp, gridPopupActions, panelBind) {
      // Only the FILE_EDITOR key is answered here, with an editor wrapper obtained from GridUtil;
      // every other key falls through to TableResultPanel.
      override fun getData(dataId: String): Any? = when {
        PlatformCoreDataKeys.FILE_EDITOR.`is`(dataId) -> GridUtil.getOrCreateEditorWrapper(this, project) { "" }
        else -> super.getData(dataId)
      }
    }

    // A click anywhere in the result view asks the focus manager to focus the panel's preferred
    // component.
    resultPanel.addResultViewMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent?) {
        IdeFocusManager.getInstance(project).requestFocus(resultPanel.preferredFocusedComponent, true)
      }
    })

    GridUtil.addGridHeaderComponent(resultPanel, true, "DS.Console.EditorTableResult.Group", "DS.Console.TableResult.Group.Secondary")

    // The table and the panel share one hook-up, so the loader drives the same data the panel
    // displays.
    val table = NewDSTable(resultPanel, dataHookUp.loader)

    return table

  }

}
