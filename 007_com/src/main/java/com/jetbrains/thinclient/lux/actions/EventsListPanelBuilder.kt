/*
 * Puts the given event list into a scrollable cell of a UI DSL row that fills its space and takes
 * spare width and height.
 */
package com.jetbrains.thinclient.lux.actions

import com.intellij.ui.components.JBList
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Row
import com.jetbrains.rd.ide.model.LxEvent

class EventsListPanelBuilder(
  private val eventsList: JBList<LxEvent>,
) : (Row) -> Unit {

  override fun invoke(row: Row) {
    row.scrollCell(eventsList).apply {
      align(Align.FILL)
      resizableColumn()
    }
    row.resizableRow()
  }
}
