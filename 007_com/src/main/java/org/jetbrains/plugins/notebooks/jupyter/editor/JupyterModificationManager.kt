package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.vfs.VirtualFile

/**
 * should be used for providing fine-grained control over who can modify a given file at a time. General policy is that one component can modify the file at a time, otherwise the changes will not be synchronized properly.
 */
interface JupyterModificationManager {
  /**
   * FORWARD means model to JSON document; REVERSE means JSON document to notebook source document.
   */
  enum class ModificationDirection { FORWARD, REVERSE }

  /**
   * Returns the direction of the lock currently held on file, or null when none is held.
   */
  fun isBeingModified(file: VirtualFile): ModificationDirection?

  fun acquireModificationLock(file: VirtualFile, modificationDirection: ModificationDirection)

  /**
   * Each acquire must be paired with a release, or later edits in the opposite direction are
   * ignored.
   */
  fun releaseModificationLock(file: VirtualFile)

  companion object {
    fun getInstance(): JupyterModificationManager =
      ApplicationManager.getApplication().getService(JupyterModificationManager::class.java, true)
  }
}
