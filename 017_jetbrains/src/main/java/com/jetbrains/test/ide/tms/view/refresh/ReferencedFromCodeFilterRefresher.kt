/*
 * After 5 s of idle, and outside dumb mode, collects the TMS ids referenced from code. When their
 * combined hash changes, it republishes every available stored snapshot to importedDataUpdates
 * subscribers as a SMART update with no changes.
 */
package com.jetbrains.test.ide.tms.view.refresh

import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.tms.data.TmsDataStorage
import com.jetbrains.test.ide.tms.data.UpdateStrategy
import com.jetbrains.test.ide.tms.data.TmsDataUpdateResult
import com.jetbrains.test.ide.tms.psi.references.handleTmsReferences

class ReferencedFromCodeFilterRefresher(val project: Project) : RepeatingIdleTmsActionRunner(5_000) {

  @Volatile
  private var lastHashValue = 0

  override fun onIdle() {
    // this is performed on each IDE idle, the processing needs to be light
    if (DumbService.getInstance(project).isDumb) return
    handleTmsReferences(project) { referencedIds ->
      val current  = referencedIds.keys.sumOf { it.hashCode() }
      if (lastHashValue != current) {
        lastHashValue = current
        val dataUpdatesListener = project.messageBus.syncPublisher(TmsDataStorage.importedDataUpdates)
        TmsDataStorage.instance.availableData {
          dataUpdatesListener.update(it.connectionDescriptor, UpdateStrategy.SMART, TmsDataUpdateResult.noChanges, it.snapshot)
        }
      }
    }
  }
}
