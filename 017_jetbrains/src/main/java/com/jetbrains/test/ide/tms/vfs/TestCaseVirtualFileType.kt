/*
 * File type matching only TestCaseVirtualFile instances, named "Test Case" and shown with the test
 * case icon.
 */
package com.jetbrains.test.ide.tms.vfs

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.test.ide.TestManagementIcons
import javax.swing.Icon

object TestCaseVirtualFileType : TmsVirtualFileType("Test Case") {
  override fun isMyFileType(file: VirtualFile): Boolean = file is TestCaseVirtualFile

  override fun getIcon(): Icon = TestManagementIcons.TmsTestCase
}
