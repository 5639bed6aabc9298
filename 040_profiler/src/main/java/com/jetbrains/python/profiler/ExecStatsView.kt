/*
 * Shows a project's per-function profile statistics as a sortable, speed-searchable table and
 * exposes its selection to IDE actions through data keys. getData answers the call graph view, the
 * selected stat, or navigation targets for that stat. A double click wraps the same getData in a
 * data context, so the navigate action sees exactly what other actions see.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.project.Project
import com.intellij.ui.TableSpeedSearch
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ListTableModel
import com.jetbrains.python.profiler.callgraph.CallGraphView
import java.awt.event.MouseEvent
import java.awt.event.MouseAdapter
import javax.swing.SortOrder

/**
 * Sort column index 3 is OwnTimeColumn, so rows start ordered by own time, largest first.
 */
class ExecStatsView(val project: Project, val profileStats: ProfileStats) : TableView<FunctionStat>(ListTableModel<FunctionStat>(
    arrayOf(FunctionTableColumn(), CallCountColumn(), TimeColumn(), OwnTimeColumn()),
    profileStats.functionStats, 3,
    SortOrder.DESCENDING)), DataProvider {

  /**
   * Stays null until assigned, and getData hands it out unchanged.
   */
  var callGraphView: CallGraphView? = null

  override fun getData(dataId: String?): Any? {
    return when {
        CALL_GRAPH_VIEW.`is`(dataId) -> callGraphView
        FUNCTION_STAT.`is`(dataId) -> selectedObject
        // With no selected row this yields null rather than an empty array.
        CommonDataKeys.NAVIGATABLE_ARRAY.`is`(dataId) -> (selectedObject as FunctionStat?)?.let {
          findNavigatables(project, it, profileStats)
        }
        else -> null
    }
  }

  init {
    TableSpeedSearch(this, { s -> s.toString() })
    // Double click navigates to the source of the selected function
    addMouseListener(object : MouseAdapter() {
      override fun mousePressed(e: MouseEvent) {
        if (e.clickCount == 2) {
          val a = NavigateToSourceAction()
          val event1 = AnActionEvent.createFromInputEvent(e, "", Presentation(),  object : DataContext {
            override fun getData(dataId: String?): Any? = this@ExecStatsView.getData(dataId)
          })
          // update runs first so the action decides its enablement from this context;
          // actionPerformed fires only when it is enabled.
          a.update(event1)
          if (event1.presentation.isEnabled) a.actionPerformed(event1)
        }
      }
    })
  }

}
