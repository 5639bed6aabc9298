package org.jetbrains.plugins.notebooks.core.impl.file

import com.intellij.notebook.editor.BackedVirtualFile
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.VirtualFileWithId
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent
import com.intellij.testFramework.LightVirtualFile
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.UnsupportedEncodingException
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebook

/**
 * Virtual file which represents notebook data.
 *
 * It wraps contents of the original file of [originalFile] per ([originalFile], [notebook]) pair.
 * Each ([originalFile], [notebook]) pair creates its own instance of the [NotebookVirtualFile].
 *
 * Has members which need for writing in [originalFile] content changes that made by [notebook] updates
 *
 * @param[originalFile] file opened in file editor
 * @param[notebook] notebook item which holds opened file content representation on screen
 *
 * @see[notebook] for notebook representation of the opened file contents
 * @see[originalFile] for original file contents representation
 * @see[VirtualFile] for any virtual file features themselves
 */
internal class NotebookVirtualFile(
  private val originalFile: VirtualFile,
  var notebook: JupyterNotebook
) : VirtualFile(), BackedVirtualFile, VirtualFileWithId {
  override val originFile: VirtualFile get() = originalFile

  /**
   * The original file must implement VirtualFileWithId, otherwise this cast throws. Sharing its id
   * makes id-based lookups resolve to the original file.
   */
  override fun getId(): Int = (originalFile as VirtualFileWithId).id

  /**
   * Content is snapshotted once from notebook.asSource() with the original's modification stamp.
   * Later writes replace it through setContent.
   */
  private val contentFile = LightVirtualFile(originalFile, notebook.asSource(), originalFile.modificationStamp)

  fun flush() {
    // A deleted or invalid origin file is left untouched.
    if (!originFile.isValid) {
      return
    }
    originFile.getOutputStream(JupyterLargeFileWriteRequestor).writer().use { notebook.writeJson(it) }
    // After the notebook JSON is written to the original file, this file is marked as no longer
    // modified.
    fileSystem.markUnmodified(this)
  }

  /**
   * Location, name and stamps come from the original file. Contents, length, validity and
   * writability come from the in-memory content file.
   */
  override fun getParent(): VirtualFile = originalFile.parent

  override fun getChildren(): Array<VirtualFile> = originalFile.children

  override fun isWritable(): Boolean = contentFile.isWritable

  override fun isDirectory(): Boolean = false

  override fun refresh(asynchronous: Boolean, recursive: Boolean, postRunnable: Runnable?) {
    originalFile.refresh(asynchronous, recursive, postRunnable)
  }

  override fun getPath(): String = originalFile.path

  override fun getFileSystem(): NotebookVirtualFileSystem = NotebookVirtualFileSystem.getNotebookVirtualFileSystem()

  override fun getName(): String = originalFile.name

  override fun contentsToByteArray(): ByteArray = contentFile.contentsToByteArray()

  override fun getTimeStamp(): Long = originalFile.timeStamp

  override fun getLength(): Long = contentFile.length

  override fun isValid(): Boolean = contentFile.isValid

  override fun getModificationStamp(): Long = originalFile.modificationStamp

  override fun getInputStream(): InputStream = contentFile.inputStream

  @Throws(IOException::class)
  override fun getOutputStream(requestor: Any, newModificationStamp: Long, newTimeStamp: Long): OutputStream = VfsUtilCore.outputStreamAddingBOM(
    object : ByteArrayOutputStream() {
      override fun close() {
        assert(isWritable)
        // Before and after events wrap the update, so VFS_CHANGES listeners see an ordinary
        // content change. These include the handler that flushes a NotebookVirtualFile to its
        // origin.
        val event = VFileContentChangeEvent(
          requestor, this@NotebookVirtualFile, modificationStamp, newModificationStamp, false)
        val events = listOf(event)
        publisher.before(events)
        try {
          // Bytes are decoded with this file's charset, and an unsupported charset name is
          // rethrown unchecked.
          contentFile.setContent(this@NotebookVirtualFile, toString(charset.name()), false)
        }
        catch (e: UnsupportedEncodingException) {
          throw RuntimeException(e)
        }
        publisher.after(events)
      }
    },
    this
  )

  /**
   * The publisher is fetched from the application message bus on every access instead of being
   * cached.
   */
  private val publisher: BulkFileListener
    get() =
      ApplicationManager.getApplication().messageBus.syncPublisher(VirtualFileManager.VFS_CHANGES)
}
