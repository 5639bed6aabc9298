/*
 * Virtual file for one test case, whose parent is the file found at the path of the case's suite.
 */
package com.jetbrains.test.ide.tms.vfs

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.test.ide.tms.data.TmsDataStorage
import com.jetbrains.test.ide.tms.settings.TmsConnectionDescriptor
import com.jetbrains.tests.specification.TestCase

class TestCaseVirtualFile(testCase: TestCase, fileSystemPath: TmsFileSystemPath,
                          relatedConnection: TmsConnectionDescriptor, tmsDataStorage: TmsDataStorage)
  : TmsElementVirtualFile<TestCase>(testCase, fileSystemPath, relatedConnection, tmsDataStorage) {

  override fun getParent(): VirtualFile? {
    // Returns null when the case has no suite; otherwise the suite id goes through other and the
    // file system looks up the resulting path.
    return element.suite?.let { fileSystem.findFileByPath(tmsFileSystemPath.other(it.id).toString()) }
  }
}
