/*
 * Suspending wrapper that runs openImpl under a write-intent read action, passing through the
 * file, options, listener, project and whether the frontend asked for the open, and returns the
 * opened composite.
 */
package com.jetbrains.rdserver.fileEditors

import com.intellij.openapi.application.writeIntentReadAction
import com.intellij.openapi.fileEditor.FileEditorComposite
import com.intellij.openapi.fileEditor.impl.FileEditorOpenOptions
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

suspend fun GuestFileEditorManager.openFileComposite(
  file: VirtualFile,
  options: FileEditorOpenOptions,
  listener: GuestFileEditorManagerListener,
  project: Project,
  isRequestedFromFrontend: Boolean
): FileEditorComposite {
  return writeIntentReadAction { openImpl(file, options, listener, project, isRequestedFromFrontend) }
}
