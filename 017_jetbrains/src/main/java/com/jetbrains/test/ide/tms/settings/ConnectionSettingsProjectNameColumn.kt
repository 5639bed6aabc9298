/*
 * Read-only table column showing each connection's projectName under a localized header; a null
 * row yields null.
 */
package com.jetbrains.test.ide.tms.settings

import com.intellij.util.ui.ColumnInfo
import com.jetbrains.test.ide.TmsBundle

internal class ConnectionSettingsProjectNameColumn : ColumnInfo<UnifiedTmsConnectionSettings, String>(TmsBundle.message("tms.settings.column.project")) {
    override fun valueOf(item: UnifiedTmsConnectionSettings?): String? {
        return item?.projectName
    }
}
