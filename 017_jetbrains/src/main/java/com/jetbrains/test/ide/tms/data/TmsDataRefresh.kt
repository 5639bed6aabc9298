/*
 * Reloads TMS data for one connection. It obtains the credentials, asks the controller to load
 * with the flag set to true, and then clears the cache of the TMS file system.
 */
package com.jetbrains.test.ide.tms.data

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.tms.settings.UnifiedTmsConnectionSettings
import com.jetbrains.test.ide.tms.settings.obtainCredentials
import com.jetbrains.test.ide.tms.vfs.TmsFileSystem

fun refreshTmsData(
  project: Project,
  tmsConnectionSettings: UnifiedTmsConnectionSettings,
  indicator: ProgressIndicator
) {
  val credentials = tmsConnectionSettings.obtainCredentials()
  TmsDataController.getInstance().load(project, tmsConnectionSettings, credentials, true, indicator = indicator)
  // Runs after the load, so cached entries are dropped only once the new data is in place.
  TmsFileSystem.getTestManagementFileSystem().clearCache()
}
