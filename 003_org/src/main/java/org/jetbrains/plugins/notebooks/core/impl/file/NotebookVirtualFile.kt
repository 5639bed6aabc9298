/*
 * Presents a notebook as a virtual file whose text lives in an in-memory copy rendered from a
 * JupyterNotebook, while its id, path, name, timestamps, writability and parent come from the
 * original file. Writes through getOutputStream only replace that in-memory copy and announce the
 * change on the application's VFS change topic. flush instead writes the notebook back to the
 * original file, then marks this file unmodified in the notebook file system and notifies the
 * optional save listener.
 */
package org.jetbrains.plugins.notebooks.core.impl.file

import com.fasterxml.jackson.core.util.DefaultIndenter
import com.intellij.notebook.editor.BackedVirtualFile
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.impl.LoadTextUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.VirtualFileWithId
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent
import com.intellij.testFramework.LightVirtualFile

import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.UnsupportedEncodingException

import org.jetbrains.annotations.TestOnly
import org.jetbrains.annotations.VisibleForTesting
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFileSystem.Companion.notebookVirtualFileSystem
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebook

/**
 * Virtual file that has content copied from the notebook file and is backed by the notebook to keep its copy in sync.
 */
@VisibleForTesting
@Deprecated("Don't use it directly, use functions from bridge.kt instead")
class NotebookVirtualFile(
  private val originalFile: VirtualFile,
  var notebook: JupyterNotebook
) : VirtualFile(), BackedVirtualFile, VirtualFileWithId {

  /**
   * The copy starts from notebook.asSource() with the original's modification stamp. Its line
   * separators are converted to the one detected in the original file, or to
   * DefaultIndenter.SYS_LF when none is detected.
   */
  private val contentFile = LightVirtualFile(originalFile, notebook.asSource(), originalFile.modificationStamp).also {
    val lineSeparator = LoadTextUtil.detectLineSeparator(originalFile, true)
    LoadTextUtil.changeLineSeparators(null, it, lineSeparator ?: DefaultIndenter.SYS_LF, it)
  }

  private var saveListener: NotebookVirtualFileSaveListener? = null

  /**
   * Does nothing when the original file is no longer valid; otherwise serializes the notebook as
   * JSON with the detected line separator.
   */
  fun flush() {
    if (!originFile.isValid) return
    val outputStream = originFile.getOutputStream(JupyterLargeFileWriteRequestor)
    outputStream.writer().let { writer ->
      var shouldClose = true
      try {
        notebook.writeJson(writer, detectedLineSeparator)
      } catch (exception: OutOfMemoryError) {
        // After an OutOfMemoryError the writer is closed only when the stream is not a
        // ByteArrayOutputStream. In both cases shouldClose is cleared so the finally block does
        // not close it again.
        if (outputStream !is ByteArrayOutputStream) {
          writer.safelyClose(exception)
        }
        shouldClose = false
      } catch (exception: IOException) {
        writer.safelyClose(exception)
        shouldClose = false
      } finally {
        if (shouldClose) writer.safelyClose()
      }
    }
    // Reached even when writing failed, because write errors are only logged and never rethrown.
    fileSystem.markUnmodified(this)
    saveListener?.saveFinished(BackedNotebookVirtualFile(this))
  }

  /**
   * Logs at most one error: the given exception, with any close failure attached as suppressed, or
   * else the close failure alone. Logs nothing when both are absent.
   */
  private fun Closeable.safelyClose(exception: Throwable? = null) {
    val closeException = try {
      this.close()
      null
    } catch (closeError: Throwable) {
      exception?.addSuppressed(closeError)
      closeError
    }

    (exception ?: closeException)?.let {
      LOG.error("jupyter save file error", it)
    }
  }

  override fun getId(): Int {
    // Assumes the original file has an id, because the cast is unconditional.
    return (originalFile as VirtualFileWithId).id
  }

  override fun getOriginFile(): VirtualFile {
    return originalFile
  }

  override fun getParent(): VirtualFile? {
    return originalFile.parent
  }

  override fun getChildren(): Array<VirtualFile> {
    return originalFile.children
  }

  override fun isWritable(): Boolean {
    return originalFile.isWritable
  }

  override fun setWritable(value: Boolean) {
    originalFile.isWritable = value
  }

  override fun refresh(asynchronous: Boolean, recursive: Boolean, postRunnable: Runnable?) {
    originalFile.refresh(asynchronous, recursive, postRunnable)
  }

  /**
   * Length, bytes, validity and the input stream all come from the in-memory copy, not from the
   * original on disk.
   */
  override fun getLength(): Long {
    return contentFile.length
  }

  override fun getFileSystem(): NotebookVirtualFileSystem {
    return notebookVirtualFileSystem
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

  /**
   * The stamp is the original's, even though the content is the copy's.
   */
  override fun getModificationStamp(): Long {
    return originalFile.modificationStamp
  }

  override fun getDetectedLineSeparator(): String? {
    return originalFile.detectedLineSeparator;
  }

  override fun setDetectedLineSeparator(separator: String?) {
    originalFile.detectedLineSeparator = separator
  }

  override fun isInLocalFileSystem(): Boolean {
    return originalFile.fileSystem is LocalFileSystem
  }

  @Throws(IOException::class)
  override fun getOutputStream(requestor: Any?, newModificationStamp: Long, newTimeStamp: Long): OutputStream {
    // Bytes are buffered and the copy is untouched until close. On close the buffer is decoded
    // with this file's charset and stored in the copy, between before and after events on the VFS
    // change topic.
    return VfsUtilCore.outputStreamAddingBOM(object : ByteArrayOutputStream() {
      override fun close() {
        assert(isWritable)
        @Suppress("KotlinConstantConditions")
        val event = VFileContentChangeEvent(
          requestor, this@NotebookVirtualFile, getModificationStamp(), newModificationStamp, false
        )
        val events = listOf(event)

        publisher.before(events)
        try {
          contentFile.setContent(this@NotebookVirtualFile, toString(charset.name()), false)
        }
        catch (e: UnsupportedEncodingException) {
          // An unknown charset name is rethrown as an unchecked exception, so publisher.after is
          // skipped.
          throw RuntimeException(e)
        }
        publisher.after(events)
      }
    }, this)
  }

  /**
   * The publisher is looked up again on each access.
   */
  private val publisher: BulkFileListener
    get() = ApplicationManager.getApplication().messageBus.syncPublisher(VirtualFileManager.VFS_CHANGES)

  override fun equals(other: Any?): Boolean {
    // Two instances are equal when their originals carry the same id; otherwise equality falls
    // back to super.equals.
    return ((originalFile as? VirtualFileWithId)?.id?.let { it == (((other as? NotebookVirtualFile)?.originalFile as? VirtualFileWithId)?.id) } == true)
           || super.equals(other)
  }

  override fun hashCode(): Int {
    // Hashes by the original's id so that it agrees with equals.
    return (originalFile as? VirtualFileWithId)?.id ?: super.hashCode()
  }

  @TestOnly
  fun setSaveListener(newSaveListener: NotebookVirtualFileSaveListener?) {
    saveListener = newSaveListener
  }

  companion object {

    private val LOG = Logger.getInstance(NotebookVirtualFile::class.java)
  }
}
