/*
 * Checks a plugin repository for a newer plugin version at most once a day and stores the version
 * it finds in the application properties. The check works only through persisted properties: a
 * timestamp limits how often it runs, and the result is saved under a key that other code can
 * read.
 */
@file:JvmName("UpdatesKt")

package com.jetbrains.test.ide

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.PermanentInstallationID
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.util.JDOMUtil
import com.intellij.openapi.util.SystemInfo
import com.intellij.util.io.HttpRequests
import org.jdom.JDOMException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

private const val UPDATE_TIMESTAMP_KEY = "tide.last.update.timestamp"
/**
 * checkUpdate writes the version text from the repository response here. A failed or empty
 * response leaves the previous value in place.
 */
const val LAST_AVAILABLE_VERSION_KEY = "tide.last.available.version"
private const val PLUGIN_ID = "com.intellij.tide"
/** The plugin repository the check asks: a setting, this machine unless it is set. */
const val PLUGIN_REPOSITORY_URL_KEY = "tide.plugin.repository.url"

fun checkUpdate() {
  val storage = PropertiesComponent.getInstance()
  val lastUpdateTimestamp = storage.getLong(UPDATE_TIMESTAMP_KEY, 0)
  // A stored value of 0 means no check has been recorded. Otherwise a check 23 hours ago returns
  // early, while one 25 hours ago goes on.
  if (lastUpdateTimestamp != 0L && System.currentTimeMillis() - lastUpdateTimestamp <= TimeUnit.DAYS.toMillis(1)) return
  val application = ApplicationManager.getApplication()
  // Unit-test runs never make the network request.
  if (application.isUnitTestMode) return
  // The request runs on a pooled thread, so the caller does not wait on the network.
  application.executeOnPooledThread {
    try {
      val buildNumber = ApplicationInfo.getInstance().build.asString()
      val plugin = PluginManagerCore.getPlugin(PluginId.getId(PLUGIN_ID))!!
      val pluginVersion = plugin.version
      val pluginId = plugin.pluginId.idString
      val os = URLEncoder.encode(SystemInfo.OS_NAME + " " + SystemInfo.OS_VERSION, "UTF-8")
      val uid = PermanentInstallationID.get()
      // The host comes from the repository setting. Only the OS string is URL-encoded. The plugin
      // id, build, version and installation id are appended as they are.
      val urlBuilder = storage.getValue(PLUGIN_REPOSITORY_URL_KEY, "http://127.0.0.1") + "/plugins/list?" +
                       "pluginId=" + pluginId +
                       "&build=" + buildNumber +
                       "&pluginVersion=" + pluginVersion +
                       "&os=" + os +
                       "&uuid=" + uid
      // The timestamp is saved before the request is sent, so a failed request still counts as
      // today's check and is not retried until a day has passed.
      PropertiesComponent.getInstance().setValue(UPDATE_TIMESTAMP_KEY, System.currentTimeMillis().toString())
      // The version is read from category/idea-plugin/version. If any of these elements is
      // missing, the chain yields null and nothing is stored.
      HttpRequests.request(urlBuilder).connect { request -> JDOMUtil.load(request.reader) }
        .getChild("category")?.getChild("idea-plugin")?.getChild("version")?.text
        ?.let { storage.setValue(LAST_AVAILABLE_VERSION_KEY, it) }
    }
    catch (ignored: JDOMException) {
    }
    catch (ignored: Exception) {
      // just don't show
    }
  }
}
