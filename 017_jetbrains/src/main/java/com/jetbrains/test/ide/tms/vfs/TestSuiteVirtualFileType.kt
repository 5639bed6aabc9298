/*
 * Defines the file type that claims every TestSuiteVirtualFile and shows it with the folder icon.
 */
package com.jetbrains.test.ide.tms.vfs

import com.intellij.icons.AllIcons
import com.intellij.openapi.vfs.VirtualFile

import javax.swing.Icon

object TestSuiteVirtualFileType : TmsVirtualFileType("Test Suite") {
  override fun isMyFileType(file: VirtualFile) = file is TestSuiteVirtualFile
  override fun getIcon(): Icon = AllIcons.Nodes.Folder
}
