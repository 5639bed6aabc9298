/*
 * File type matching only TestPlanVirtualFile instances, named "Test Plan" and shown with the test
 * plan icon.
 */
package com.jetbrains.test.ide.tms.vfs

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.test.ide.TestManagementIcons
import javax.swing.Icon

object TestPlanVirtualFileType : TmsVirtualFileType("Test Plan") {
  override fun isMyFileType(file: VirtualFile): Boolean = file is TestPlanVirtualFile

  override fun getIcon(): Icon = TestManagementIcons.TmsTestPlan
}
