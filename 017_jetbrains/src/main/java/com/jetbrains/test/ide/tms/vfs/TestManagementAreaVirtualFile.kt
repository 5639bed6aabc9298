/*
 * Directory node for a test management area that builds its children once, on first request, from
 * the area's elements. Each nested area becomes a new area file with its own path and the same
 * connection and storage. Every other element is looked up in the file system by its id, and
 * failed lookups are dropped.
 */
package com.jetbrains.test.ide.tms.vfs

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.test.ide.tms.data.TmsDataStorage
import com.jetbrains.test.ide.tms.settings.TmsConnectionDescriptor
import com.jetbrains.tests.specification.TestManagementArea

class TestManagementAreaVirtualFile(testManagementArea: TestManagementArea, fileSystemPath: TmsFileSystemPath,
                                    relatedConnection: TmsConnectionDescriptor, tmsDataController: TmsDataStorage)
  : TmsAreaElementVirtualFile<TestManagementArea>(testManagementArea, fileSystemPath, relatedConnection, tmsDataController) {

  /**
   * Evaluated on first access, after which getChildren returns the same array.
   */
  private val children = lazy {
    val descriptor = relatedConnection
    element.elements.mapNotNull { child ->
      (child as? TestManagementArea)?.let {
        TestManagementAreaVirtualFile(it, it.fileSystemPath(descriptor), descriptor, tmsDataStorage)
      } ?: fileSystem.findFileByPath(tmsFileSystemPath.other(child.id).toString())
    }.toTypedArray()
  }


  override fun isPresentedInDataStorage() = false

  override fun isDirectory() = true

  override fun getChildren(): Array<VirtualFile> = children.value
}
