/*
 * Tracks, per virtual file, which direction a modification is running in by storing it in the
 * file's user data under one key; acquiring overwrites any earlier value without waiting,
 * releasing resets it to null, and the query returns null when nothing is held.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile

class JupyterModificationManagerImpl: JupyterModificationManager {
  private val JUPYTER_MODIFICATION_KEY: Key<JupyterModificationManager.ModificationDirection> = Key("JUPYTER_MODIFICATION_KEY")

  @Synchronized
  override fun isBeingModified(file: VirtualFile): JupyterModificationManager.ModificationDirection? {
    return file.getUserData(JUPYTER_MODIFICATION_KEY)
  }

  @Synchronized
  override fun acquireModificationLock(file: VirtualFile, modificationDirection: JupyterModificationManager.ModificationDirection) {
    file.putUserData(JUPYTER_MODIFICATION_KEY, modificationDirection)
  }

  @Synchronized
  override fun releaseModificationLock(file: VirtualFile) {
    file.putUserData(JUPYTER_MODIFICATION_KEY, null)
  }


}
