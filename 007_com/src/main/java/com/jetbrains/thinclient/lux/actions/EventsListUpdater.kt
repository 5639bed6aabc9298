/*
 * Replaces the event list's model each time the selected holder changes. With no holder the list
 * gets an empty model. Otherwise the list shows the dialog's event model for that holder, limited
 * to events that pass the filters.
 */
package com.jetbrains.thinclient.lux.actions

import com.intellij.ui.components.JBList
import com.intellij.ui.speedSearch.FilteringListModel
import com.jetbrains.rd.ide.model.LxEvent
import com.jetbrains.thinclient.lux.holders.LuxFrontendComponentHolder
import javax.swing.DefaultListModel
import javax.swing.ListModel

class EventsListUpdater (private val list: JBList<LxEvent>,
                         private val dialog: LuxInspectorDialog,
                         private val filters: List<(LxEvent) -> Boolean>) : (LuxFrontendComponentHolder?) -> Unit {
  override fun invoke(holder: LuxFrontendComponentHolder?) {
    val model: ListModel<LxEvent> = if (holder == null) {
      DefaultListModel()
    } else {
      val apply = FilteringListModel(dialog.eventModels[holder])
      apply.setFilter(EventsListFilter(filters))
      // Refilter at once so the new filter applies before the list shows the model.
      apply.refilter()
      apply
    }
    list.apply {
      setModel(model)
    }
  }
}
