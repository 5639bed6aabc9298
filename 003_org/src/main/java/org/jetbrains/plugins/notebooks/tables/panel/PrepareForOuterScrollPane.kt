/*
 * Listens for children added to a container and finds a data provider for each: DataManager's
 * provider first, else the child itself if it is a DataProvider. If that provider yields a DS
 * table under DS_TABLE_DATA_KEY, the table's visible row count is set to Int.MAX_VALUE.
 */
package org.jetbrains.plugins.notebooks.tables.panel

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.DataProvider
import java.awt.event.ContainerAdapter
import java.awt.event.ContainerEvent
import javax.swing.JComponent

object PrepareForOuterScrollPane : ContainerAdapter() {
  override fun componentAdded(e: ContainerEvent) {
    val child = e.child as JComponent

    // If neither source gives a provider, the handler returns without changing anything.
    val dataProvider =
      DataManager.getDataProvider(child) ?: (e.getChild() as? DataProvider) ?: return

    DS_TABLE_DATA_KEY.getData(dataProvider)?.apply {
      setVisibleRowCount(Int.MAX_VALUE)
    }
  }
}
