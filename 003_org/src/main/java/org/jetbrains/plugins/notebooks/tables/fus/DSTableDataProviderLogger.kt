/*
 * Records three usage-statistics counter events (table info loaded, table data loaded, table data
 * sorted) in the "ds.tables" group. Each event carries the same three fields: the table type enum,
 * the plugin info and a data accessor class. Callers use the companion functions directly, and the
 * collector instance only hands the group to the statistics framework through getGroup.
 */
package org.jetbrains.plugins.notebooks.tables.fus

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId3
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.internal.statistic.utils.PluginInfo
import org.jetbrains.plugins.notebooks.tables.py.DSTableDataType

/**
 * Provides data required to log DataFrame statistics into FUS
 */
class DSTableDataProviderLogger : CounterUsagesCollector() {
  /**
   * The statistics framework reads the group from here, so every event registered on GROUP below
   * is reported under it.
   */
  override fun getGroup(): EventLogGroup = GROUP

  companion object {
    private val GROUP = EventLogGroup("ds.tables", 1)

    private val tableType = EventFields.Enum("table_type", DSTableDataType::class.java)
    private val dataAccessor = EventFields.Class("data_accessor")

    /**
     * All three events are registered with the same field list in the same order, so each log call
     * must pass the table type, the plugin info and the accessor class in that order.
     */
    private val tableInfoLoaded = GROUP.registerEvent("table.info.loaded", tableType, EventFields.PluginInfo, dataAccessor)
    private val tableDataLoaded = GROUP.registerEvent("table.data.loaded", tableType, EventFields.PluginInfo, dataAccessor)
    private val tableDataSorted = GROUP.registerEvent("table.data.sorted", tableType, EventFields.PluginInfo, dataAccessor)

    fun tableInfoLoaded(tableType: DSTableDataType, pluginInfo: PluginInfo, dataAccessorClass: Class<*>?) {
      tableInfoLoaded.log(tableType, pluginInfo, dataAccessorClass)
    }

    fun tableDataLoaded(tableType: DSTableDataType, pluginInfo: PluginInfo, dataAccessorClass: Class<*>?) {
      tableDataLoaded.log(tableType, pluginInfo, dataAccessorClass)
    }

    fun tableDataSorted(tableType: DSTableDataType, pluginInfo: PluginInfo, dataAccessorClass: Class<*>?) {
      tableDataSorted.log(tableType, pluginInfo, dataAccessorClass)
    }
  }
}
