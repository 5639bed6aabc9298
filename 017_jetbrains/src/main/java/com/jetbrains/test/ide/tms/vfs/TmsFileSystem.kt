/*
 * Serves the non-physical "tms" file system. It parses path strings into TMS paths and resolves
 * them through the data storage into typed virtual files, which the caching base keeps. On
 * creation it subscribes to imported-data updates. Each update clears the cache and then, on the
 * EDT inside a write action, fires deleted, changed and created events for the removed, updated
 * and new elements in that order. Deleting files is refused.
 */
package com.jetbrains.test.ide.tms.vfs

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil
import com.intellij.openapi.vfs.NonPhysicalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.ex.dummy.DummyCachingFileSystem
import com.jetbrains.test.ide.tms.data.TmsDataSnapshot
import com.jetbrains.test.ide.tms.data.TmsDataStorage
import com.jetbrains.test.ide.tms.data.TmsDataUpdateResult
import com.jetbrains.test.ide.tms.data.TmsImportedDataUpdatesListener
import com.jetbrains.test.ide.tms.data.UpdateStrategy
import com.jetbrains.test.ide.tms.settings.TmsConnectionDescriptor
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement
import com.jetbrains.tests.specification.TestCase
import com.jetbrains.tests.specification.TestPlan
import com.jetbrains.tests.specification.TestRun
import com.jetbrains.tests.specification.TestSuite

/**
 * This is the protocol name the file system is registered under, and the name
 * getTestManagementFileSystem uses to look it up.
 */
const val TmsProtocol = "tms"

class TmsFileSystem : DummyCachingFileSystem<TmsVirtualFile>(TmsProtocol), NonPhysicalFileSystem, TmsImportedDataUpdatesListener {

  init {
    // The connection has no parent disposable and is never disconnected here, so this instance
    // keeps receiving updates.
    ApplicationManager.getApplication().messageBus.connect().subscribe(TmsDataStorage.importedDataUpdates, this)
  }
  
  override fun clearCache() {
    super.clearCache()
  }

  /**
   * Returns null for paths that fail to parse and for element kinds other than test case, suite,
   * plan or run.
   */
  override fun findFileByPathInner(path: String): TmsVirtualFile? {
    val tmsPath = TmsFileSystemPath.tryParse(path) ?: return null
    val tmsDataStorage = TmsDataStorage.instance
    return tmsDataStorage.findTestSpecificationElementByPath(tmsPath) { connectionDescriptor, tmsElement ->
      if (tmsElement is IdentifiableTestSpecificationElement) {
        // Checks that the element reached through the path carries the id the path names. This
        // runs only when JVM assertions are enabled.
        assert(tmsPath.elementId.toString() == tmsElement.id.toString())
      }
      return@findTestSpecificationElementByPath when (tmsElement) {
        is TestCase -> TestCaseVirtualFile(tmsElement, tmsPath, connectionDescriptor, tmsDataStorage)
        is TestSuite -> TestSuiteVirtualFile(tmsElement, tmsPath, connectionDescriptor, tmsDataStorage)
        is TestPlan -> TestPlanVirtualFile(tmsElement, tmsPath, connectionDescriptor, tmsDataStorage)
        is TestRun -> TestRunVirtualFile(tmsElement, tmsPath, connectionDescriptor, tmsDataStorage)
        else -> null
      }
    }
  }

  override fun update(
    connectionDescriptor: TmsConnectionDescriptor,
    strategy: UpdateStrategy,
    dataUpdateResult: TmsDataUpdateResult,
    snapshot: TmsDataSnapshot
  ) {
    // Clearing the cache first makes the lookups below build files from the updated storage
    // instead of reusing cached instances. The cache is cleared even when the result is empty.
    clearCache()
    if (dataUpdateResult.isEmpty()) return
    
    // VFS events are fired on the EDT under write access, so the lookups and notifications are
    // wrapped in executeOnEdt and runWriteAction.
    ExternalSystemApiUtil.executeOnEdt { 
      runWriteAction {
        // Every removed element that still resolves to a file gets a before-contents-change event,
        // then a deleted event that uses the file's own name and parent.
        dataUpdateResult.removed.forEach { removedElement ->
          findFileByPath(removedElement.fileSystemPath(connectionDescriptor).toString())?.let { existingFile ->
            fireBeforeContentsChange(null, existingFile)
            fireFileDeleted(null, existingFile, existingFile.name, existingFile.parent)
          }
        }
        dataUpdateResult.updated.forEach { updatedElement ->
          findFileByPath(updatedElement.fileSystemPath(connectionDescriptor).toString())?.let { existingFile ->
            val oldModificationStamp = existingFile.modificationStamp
            // The old stamp is read before the timestamp is set, and it is passed to the event as
            // the previous modification stamp.
            existingFile.modificationTimestamp = System.currentTimeMillis()
            fireContentsChanged(null, existingFile, oldModificationStamp)
          }
        }
        dataUpdateResult.new.forEach { newElement ->
          findFileByPath(newElement.fileSystemPath(connectionDescriptor).toString())?.let { newFile ->
            fireFileCreated(null, newFile)
          }
        }
      }
    }
  }

  override fun deleteFile(requestor: Any?, vFile: VirtualFile) {
    throw UnsupportedOperationException("Failed to delete ${vFile.presentableUrl}. TMS Virtual File System doesn't support 'delete' operation.")
  }

  companion object {
    /**
     * The cast fails with an exception if no file system, or one of another class, is registered
     * under the tms protocol.
     */
    fun getTestManagementFileSystem(): TmsFileSystem = VirtualFileManager.getInstance().getFileSystem(TmsProtocol) as TmsFileSystem
  }
}
