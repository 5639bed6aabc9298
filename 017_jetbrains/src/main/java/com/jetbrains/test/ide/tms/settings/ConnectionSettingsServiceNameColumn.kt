/*
 * Table column that shows the name of the service a connection uses, looked up by its serviceId in
 * a map of service factories, with an icon drawn beside it.
 */
package com.jetbrains.test.ide.tms.settings

import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.table.IconTableCellRenderer
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.tms.data.TmsIntegrationServiceFactory
import com.jetbrains.test.ide.tms.data.TmsIntegrationServices
import javax.swing.Icon
import javax.swing.JTable
import javax.swing.table.TableCellRenderer

internal class ConnectionSettingsServiceNameColumn(
  private val availableServices: Map<String, TmsIntegrationServiceFactory> = TmsIntegrationServices.getAll()
) : ColumnInfo<UnifiedTmsConnectionSettings, String>(TmsBundle.message("tms.settings.column.tms")) {

  /**
   * Yields null when the row is null or its serviceId has no entry in availableServices.
   */
  override fun valueOf(item: UnifiedTmsConnectionSettings?): String? = item?.let { availableServices[it.serviceId] }?.name

  override fun getRenderer(item: UnifiedTmsConnectionSettings?): TableCellRenderer {
    return object : IconTableCellRenderer<String>() {
      /**
       * The icon comes from the captured row item, not from the rendered value string.
       */
      override fun getIcon(value: String, table: JTable?, row: Int): Icon? =
        item?.let { getFactory(it)?.icon }
    }
  }
}
