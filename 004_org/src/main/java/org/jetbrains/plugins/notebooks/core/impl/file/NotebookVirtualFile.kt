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
import java.io.InputStream
import java.io.OutputStream
import java.io.UnsupportedEncodingException
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebook

/**
 * Notebook virtual file serves two purposes: to represent the underlying notebook file
 * and also to keep the modified content of the notebook in [contentFile].
 *
 * Notebook virtual file is responsible for writing the notebook content to a [notebook.ipynb] file.
 * That is performed by [flush] method.
 *
 * @param originalFile - the Jupyter Notebook file that this file represents.
 * @param notebook - notebook content
 */
class NotebookVirtualFile(private val originalFile: VirtualFile, notebook: JupyterNotebook)
    : VirtualFile(), BackedVirtualFile, VirtualFileWithId {

  /**
   * Jupyter Notebook.
   * Changing [notebook] will not put the underlying psi file into dirty state.
   * That will be performed by explicit call of [setText] on the corresponding document.
   */
  var notebook: JupyterNotebook = notebook

  /**
   * Holds the editable text, starting from the notebook's source form and the original's
   * modification stamp.
   */
  private val contentFile = LightVirtualFile(originalFile, notebook.asSource(), originalFile.modificationStamp)

  /**
   * Writes the notebook to the file
   */
  fun flush() {
    // If the original file is invalid, for example deleted, nothing is written.
    if (!originFile.isValid)
      return
    // The large-file requestor lets big notebooks be written; use closes the writer after
    // writeJson.
    originFile.getOutputStream(JupyterLargeFileWriteRequestor).writer().use(notebook::writeJson)
    fileSystem.markUnmodified(this)
  }

  override fun getId(): Int {
    // Shares the original file's id; the cast throws if the original is not a VirtualFileWithId.
    return (originalFile as VirtualFileWithId).id
  }

  override fun getOriginFile(): VirtualFile {
    return originalFile
  }

  override fun getParent(): VirtualFile {
    return originalFile.parent
  }

  override fun getChildren(): Array<VirtualFile> {
    return originalFile.children
  }

  override fun isWritable(): Boolean {
    return contentFile.isWritable
  }

  override fun refresh(asynchronous: Boolean, recursive: Boolean, postRunnable: Runnable?) {
    originalFile.refresh(asynchronous, recursive, postRunnable)
  }

  override fun getLength(): Long {
    return contentFile.length
  }

  override fun getFileSystem(): NotebookVirtualFileSystem {
    return NotebookVirtualFileSystem.getNotebookVirtualFileSystem()
  }

  override fun getPath(): String {
    return originalFile.path
  }

  override fun isDirectory(): Boolean {
    return false
  }

  override fun getTimeStamp(): Long {
    return originalFile.timeStamp
  }

  override fun getName(): String {
    return originalFile.name
  }

  override fun contentsToByteArray(): ByteArray {
    return contentFile.contentsToByteArray()
  }

  override fun isValid(): Boolean {
    return contentFile.isValid
  }

  override fun getInputStream(): InputStream {
    return contentFile.inputStream
  }

  override fun getModificationStamp(): Long {
    // Stamps and timestamps come from the original file, while content, length and validity come
    // from contentFile.
    return originalFile.modificationStamp
  }

  override fun getOutputStream(requestor: Any?, newModificationStamp: Long, newTimeStamp: Long): OutputStream {
    // Written bytes stay in memory and reach contentFile only when the stream is closed.
    return VfsUtilCore.outputStreamAddingBOM(object : ByteArrayOutputStream() {
      override fun close() {
        assert(isWritable)

        // The old stamp is the original file's; false marks this as not coming from a refresh.
        val event = VFileContentChangeEvent(requestor, this@NotebookVirtualFile, modificationStamp, newModificationStamp, false)
        val events = listOf(event)
        // before and after bracket the content change, so VFS listeners see a normal
        // content-change pair.
        publisher.before(events)

        try {
          // The buffered bytes are decoded with this file's charset.
          contentFile.setContent(this@NotebookVirtualFile, toString(charset.name()), false)
        }
        catch (e: UnsupportedEncodingException) {
          throw RuntimeException(e)
        }

        publisher.after(events)
      }
    }, this)
  }

  private val publisher: BulkFileListener
    get() {
      val application = ApplicationManager.getApplication()
      return application.messageBus.syncPublisher(VirtualFileManager.VFS_CHANGES)
    }
}
