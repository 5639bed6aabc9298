/*
 * Presents a test suite as a directory in the TMS virtual file system. Its parent is the enclosing
 * suite when that suite's path resolves, and otherwise the area parent from the base class. Its
 * children are nested suites and test cases, found by building a path from each one's id.
 */
package com.jetbrains.test.ide.tms.vfs

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.test.ide.tms.data.TmsDataStorage
import com.jetbrains.test.ide.tms.settings.TmsConnectionDescriptor
import com.jetbrains.tests.specification.TestSuite

class TestSuiteVirtualFile(testSuite: TestSuite, fileSystemPath: TmsFileSystemPath, relatedConnection: TmsConnectionDescriptor, tmsDataStorage: TmsDataStorage) : TmsAreaElementVirtualFile<TestSuite>(testSuite, fileSystemPath, relatedConnection, tmsDataStorage) {
  
  override fun isDirectory(): Boolean = true

  /**
   * If the element's parent is not a TestSuite, or no file resolves for its id, this falls through
   * to the area parent.
   */
  override fun getParent(): VirtualFile? {
    val parentTestSuite = element.parent
    if (parentTestSuite != null) {
      val parentVirtualFile = when (parentTestSuite) { 
        is TestSuite -> fileSystem.findFileByPath(tmsFileSystemPath.other(parentTestSuite.id).toString())
        else -> null
      }
      if (parentVirtualFile != null) {
        return parentVirtualFile
      }
    }

    return super.getParent()
  }

  override fun getChildren(): Array<VirtualFile> = children.value
  /**
   * This is computed on the first getChildren call and then reused. Suites come before cases, and
   * ids whose path finds no file are dropped.
   */
  private val children: Lazy<Array<VirtualFile>> = lazy {
    val childSuites = element.suites.mapNotNull { suite ->
      return@mapNotNull fileSystem.findFileByPath(tmsFileSystemPath.other(suite.id).toString())
    }
    val childCases = element.testCases.mapNotNull { case ->
      return@mapNotNull fileSystem.findFileByPath(tmsFileSystemPath.other(case.id).toString())
    }
    return@lazy (childSuites + childCases).toTypedArray()
  }
}
