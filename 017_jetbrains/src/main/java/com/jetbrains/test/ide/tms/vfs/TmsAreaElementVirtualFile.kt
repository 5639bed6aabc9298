/*
 * Gives elements that belong to a test management area a parent directory. Each call builds a new
 * TestManagementAreaVirtualFile around that area, using the same connection and storage and the
 * area's own path on that connection. It returns null when the element has no area.
 */
package com.jetbrains.test.ide.tms.vfs

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.test.ide.tms.data.TmsDataStorage
import com.jetbrains.test.ide.tms.settings.TmsConnectionDescriptor
import com.jetbrains.tests.specification.IdentifiableTestSpecificationAreaElement

abstract class TmsAreaElementVirtualFile<T : IdentifiableTestSpecificationAreaElement>(element: T, fileSystemPath: TmsFileSystemPath, relatedConnection: TmsConnectionDescriptor, tmsDataStorage: TmsDataStorage) : TmsElementVirtualFile<T>(element, fileSystemPath, relatedConnection, tmsDataStorage) {
  override fun getParent(): VirtualFile? {
    val parentArea = element.area
    return if (parentArea != null) {
      TestManagementAreaVirtualFile(parentArea, parentArea.fileSystemPath(relatedConnection), relatedConnection, tmsDataStorage)
    } else null
  }
}
