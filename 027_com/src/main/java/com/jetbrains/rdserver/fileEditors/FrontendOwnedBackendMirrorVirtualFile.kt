/*
 * Read-only virtual file without content that stands for a frontend-owned editor. Its owning file
 * system caches it by path. The path and file system are fixed, while the name, icon and timestamp
 * are volatile and change only through the synchronized updateFromDescriptor. Any attempt to read
 * or write content throws UnsupportedOperationException; the length is 0 and the file has no
 * parent or children. It always reports itself valid, has the UNKNOWN file type and is left out of
 * persisted editor history.
 */
package com.jetbrains.rdserver.fileEditors

import com.intellij.ide.ui.icons.icon
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.impl.EditorHistoryManager
import com.intellij.openapi.fileEditor.impl.FrontendOwnedBackendMirrorFileDescriptor
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypes
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.VirtualFileSystem
import com.intellij.openapi.vfs.VirtualFileWithoutContent

import java.io.InputStream
import java.io.OutputStream

import javax.swing.Icon

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
internal class FrontendOwnedBackendMirrorVirtualFile(
  private val ownerFileSystem: FrontendOwnedBackendMirrorVirtualFileSystem,
  private val path: String,
  name: String,
) : VirtualFile(), VirtualFileWithoutContent, EditorHistoryManager.IncludeInEditorHistoryFile {
  @Volatile
  private var currentName = name

  /**
   * Serves as both time stamp and modification stamp; it moves only when the name or icon actually
   * changes.
   */
  @Volatile
  private var timestamp: Long = System.currentTimeMillis()

  @Volatile
  internal var icon: Icon? = null
    private set

  override fun getName(): String = currentName

  override fun getPath(): String = path

  override fun getFileSystem(): VirtualFileSystem = ownerFileSystem

  override fun isWritable(): Boolean = false

  override fun isDirectory(): Boolean = false

  override fun isValid(): Boolean = true

  override fun getParent(): VirtualFile? = null

  override fun getChildren(): Array<VirtualFile> = EMPTY_ARRAY

  override fun getOutputStream(requestor: Any?, newModificationStamp: Long, newTimeStamp: Long): OutputStream {
    throw UnsupportedOperationException()
  }

  override fun contentsToByteArray(): ByteArray {
    throw UnsupportedOperationException()
  }

  override fun getTimeStamp(): Long = timestamp

  override fun getModificationStamp(): Long = timestamp

  override fun getLength(): Long = 0

  /**
   * There is nothing to reload, so postRunnable runs right away on the calling thread.
   */
  override fun refresh(asynchronous: Boolean, recursive: Boolean, postRunnable: Runnable?) {
    postRunnable?.run()
  }

  override fun getInputStream(): InputStream {
    throw UnsupportedOperationException()
  }

  override fun getFileType(): FileType = FileTypes.UNKNOWN

  override fun isPersistedInEditorHistory(): Boolean = false

  // Applies the descriptor's name and icon; only a rename is announced to the VFS.
  @Synchronized
  fun updateFromDescriptor(descriptor: FrontendOwnedBackendMirrorFileDescriptor) {
    val oldName = currentName
    val newName = descriptor.mirrorFileName()
    val newIcon = descriptor.iconId?.let { icon(it) }
    // A descriptor with the same name and an icon equal by equals returns here, leaving the
    // timestamp unchanged.
    if (oldName == newName && icon == newIcon) {
      return
    }

    val nameChanged = oldName != newName
    if (nameChanged) {
      currentName = newName
    }
    icon = newIcon
    timestamp = System.currentTimeMillis()
    // The VFS notification is skipped when no Application is running. An icon-only change is never
    // announced.
    if (nameChanged && ApplicationManager.getApplication() != null) {
      VirtualFileManager.getInstance().notifyPropertyChanged(this, PROP_NAME, oldName, newName)
    }
  }

  override fun toString(): String = "frontend-owned-backend-mirror://$path"
}
