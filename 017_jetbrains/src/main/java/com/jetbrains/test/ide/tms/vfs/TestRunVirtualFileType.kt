/*
 * File type matching only TestRunVirtualFile instances, named "Test Run" and shown with the test
 * run icon.
 */
package com.jetbrains.test.ide.tms.vfs

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.test.ide.TestManagementIcons
import javax.swing.Icon

object TestRunVirtualFileType : TmsVirtualFileType("Test Run") {
  override fun isMyFileType(file: VirtualFile): Boolean = file is TestRunVirtualFile

  override fun getIcon(): Icon = TestManagementIcons.TmsTestRun
}
