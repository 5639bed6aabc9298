/*
 * Reloads TMS data for active connections whose tracked language has changing PSI. On each idle
 * callback it walks the active connection settings and keeps only those whose service factory is a
 * LocalTmsIntegrationServiceFactory. It then reads the PSI modification count for that factory's
 * language and compares it with the count last remembered for the connection id.
 */
package com.jetbrains.test.ide.tms.view.refresh

import com.intellij.concurrency.ConcurrentCollectionFactory
import com.intellij.openapi.project.Project
import com.intellij.psi.util.PsiModificationTracker
import com.jetbrains.test.ide.tms.data.LocalTmsIntegrationServiceFactory
import com.jetbrains.test.ide.tms.data.TmsIntegrationServices
import com.jetbrains.test.ide.tms.data.tasks.reloadTmsDataSilently
import com.jetbrains.test.ide.tms.settings.TmsSettingsStore
import java.util.concurrent.ConcurrentMap

class LocalTmsDataRefresher(val project: Project) : RepeatingIdleTmsActionRunner(800) {

  private val psiModificationTracker: PsiModificationTracker =
      PsiModificationTracker.getInstance(project)

  /**
   * Holds the last seen modification count for each connection id; entries are added or
   * overwritten but never removed here.
   */
  private val modificationCounters: ConcurrentMap<String, Long> =
      ConcurrentCollectionFactory.createConcurrentMap()

  override fun onIdle() {
    // this is performed on each IDE idle, the processing needs to be light
    val integrationServiceFactories = TmsIntegrationServices.getAll()

    val activeConnections = TmsSettingsStore.getInstance().state.activeConnectionSettings()
    for (activeConnection in activeConnections) {
      val factory = integrationServiceFactories[activeConnection.serviceId] ?: continue
      if (factory !is LocalTmsIntegrationServiceFactory) continue
      val modificationTracker = psiModificationTracker.forLanguage(factory.languageToTrack)
      val modificationCount = modificationTracker.modificationCount
      // The first time a connection is seen, its current count is stored and no reload follows:
      // with count 42 stored, the check 42 < 42 is false.
      val defaultModificationCount = modificationCounters.computeIfAbsent(
        activeConnection.id
      ) {
        modificationCount
      }
      // The new count is stored before reloading, so stored 42 and current 45 trigger one reload,
      // and the next pass compares against 45.
      if (defaultModificationCount < modificationCount) {
        modificationCounters[activeConnection.id] = modificationCount
        reloadTmsDataSilently(project, activeConnection)
      }
    }
  }
}
