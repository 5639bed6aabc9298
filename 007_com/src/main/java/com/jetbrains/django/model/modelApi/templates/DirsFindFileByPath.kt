/*
 * Wraps a VirtualFileSystem as a function that takes a path string and returns the file found
 * there, or null.
 */
package com.jetbrains.django.model.modelApi.templates

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileSystem

private class DirsFindFileByPath(private val receiver: VirtualFileSystem) : Function1<String, VirtualFile?> {
  override fun invoke(path: String) = receiver.findFileByPath(path)
}
