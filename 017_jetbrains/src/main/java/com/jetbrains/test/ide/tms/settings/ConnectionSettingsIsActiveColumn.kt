/*
 * Table column that shows and edits whether a connection settings row is active, reading and
 * writing its isActive flag directly.
 */
package com.jetbrains.test.ide.tms.settings

import com.intellij.util.ui.table.TableModelEditor

internal class ConnectionSettingsIsActiveColumn : TableModelEditor.EditableColumnInfo<UnifiedTmsConnectionSettings, Boolean>() {
    override fun valueOf(item: UnifiedTmsConnectionSettings?): Boolean? {
        return item?.isActive
    }

    override fun setValue(item: UnifiedTmsConnectionSettings?, value: Boolean?) {
        // A cleared cell value is stored as false, so the flag never becomes null.
        item?.isActive = value ?: false
    }

    override fun getColumnClass(): Class<*> {
        return java.lang.Boolean.TYPE
    }
}
