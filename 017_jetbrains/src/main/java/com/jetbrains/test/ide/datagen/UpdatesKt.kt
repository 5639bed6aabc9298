/*
 * Checks for a newer version of the plugin about once a day and saves the version that the
 * repository reports. checkForUpdateAsync gates on a stored timestamp and on unit test mode. A
 * pooled thread then builds the query, records the time, fetches XML and stores the version text
 * under LAST_AVAILABLE_VERSION_KEY.
 */
@file:JvmName("UpdatesKt")

package com.jetbrains.test.ide.datagen

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.PermanentInstallationID
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.util.JDOMUtil
import com.intellij.openapi.util.SystemInfo
import com.intellij.util.io.HttpRequests
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import org.jdom.JDOMException

private const val UPDATE_TIMESTAMP_KEY = "tide.datagen.last.update.timestamp"
/** The plugin repository the check asks: a setting, this machine unless it is set. */
private const val PLUGIN_REPOSITORY_URL_KEY = "tide.plugin.repository.url"
const val LAST_AVAILABLE_VERSION_KEY = "tide.datagen.last.available.version"
private const val PLUGIN_ID = "com.intellij.datagen"

@Suppress("DEPRECATION")
fun checkForUpdateAsync() {
    val propertiesComponent = PropertiesComponent.getInstance()

    val lastUpdate = propertiesComponent.getLong(UPDATE_TIMESTAMP_KEY, 0L)
    // A stored 0 means no check has been made yet. Otherwise, a check stamped up to 86,400,000 ms
    // ago causes a return with nothing else done.
    if (lastUpdate != 0L && System.currentTimeMillis() - lastUpdate <= TimeUnit.DAYS.toMillis(1)) {
        return
    }
    val application = ApplicationManager.getApplication()
    if (application.isUnitTestMode) {
        return
    }

    application.executeOnPooledThread {
        try {
            val buildNumber = ApplicationInfo.getInstance().build.asString()

            // If the plugin is not found, this throws. The catch below swallows the error and no
            // request is made.
            val plugin = PluginManagerCore.getPlugin(PluginId.getId(PLUGIN_ID))!!
            val pluginVersion = plugin.version
            val pluginId = plugin.pluginId.idString

            val os = URLEncoder.encode(SystemInfo.OS_NAME + " " + SystemInfo.OS_VERSION, "UTF-8")
            val uid = PermanentInstallationID.get()

            // The query carries the plugin id, IDE build, plugin version, URL-encoded OS name and
            // version, and installation id.
            val url = propertiesComponent.getValue(PLUGIN_REPOSITORY_URL_KEY, "http://127.0.0.1") + "/plugins/list?pluginId=$pluginId&build=$buildNumber&pluginVersion=$pluginVersion&os=$os&uuid=$uid"

            // The time is saved before the request, so a failed fetch still holds off the next try
            // for a day.
            PropertiesComponent.getInstance().setValue(UPDATE_TIMESTAMP_KEY, System.currentTimeMillis().toString())

            val responseDoc = HttpRequests.request(url).connect {
                JDOMUtil.load(it.reader)
            }
            // The version is read at category/idea-plugin/version under the root. If any of these
            // is missing, the stored value stays unchanged.
            responseDoc.getChild("category")?.getChild("idea-plugin")?.getChild("version")?.text?.let {
                propertiesComponent.setValue(LAST_AVAILABLE_VERSION_KEY, it)
            }
        } catch (e: JDOMException) {
            // ignore
        } catch (e: Exception) {
            // ignore
        }
    }
}
