/*
 * Gives mirror virtual files the icon last stored by updateFromDescriptor. Other files, and
 * mirrors that have no icon, get null, which leaves the icon to other providers.
 */
package com.jetbrains.rdserver.fileEditors

import com.intellij.ide.FileIconProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.openapi.vfs.VirtualFile

import javax.swing.Icon

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
internal class FrontendOwnedBackendMirrorFileIconProvider : FileIconProvider {
  override fun getIcon(file: VirtualFile, @Iconable.IconFlags flags: Int, project: Project?): Icon? =
    (file as? FrontendOwnedBackendMirrorVirtualFile)?.icon
}
