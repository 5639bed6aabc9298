/*
 * Read-only table column showing each connection's url under a localized header; a null row gives
 * null.
 */
package com.jetbrains.test.ide.tms.settings

import com.intellij.util.ui.ColumnInfo
import com.jetbrains.test.ide.TmsBundle

internal class ConnectionSettingsUrlColumn : ColumnInfo<UnifiedTmsConnectionSettings, String>(TmsBundle.message("tms.settings.column.url")) {
    override fun valueOf(item: UnifiedTmsConnectionSettings?): String? {
        return item?.url
    }
}
