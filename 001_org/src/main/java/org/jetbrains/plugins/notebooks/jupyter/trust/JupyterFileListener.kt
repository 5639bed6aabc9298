/*
 * Keeps the project's notebook trust list in step with file-system changes. After each batch of
 * VFS events, the listener drops events that are not on a Jupyter notebook in the local file
 * system. Each remaining event then becomes one call on the project's JupyterTrustManager:
 * creations and copies made in the IDE, deletions, moves, renames, and content changes found by
 * refresh.
 */
package org.jetbrains.plugins.notebooks.jupyter.trust

import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent
import com.intellij.openapi.vfs.newvfs.events.VFileCopyEvent
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent
import org.jetbrains.plugins.notebooks.jupyter.JupyterFileType

class JupyterFileListener(val project: Project) : BulkFileListener {
    override fun after(events: MutableList<out VFileEvent>) {
        val manager = JupyterTrustManager.getTrustManager(project)
        events.filter(::isEventOnJupyterNotebookOnLocalFS)
              .forEach { event ->
                  val fullPath = event.file?.path ?: return@forEach
                  when (event) {
                      is VFileCreateEvent             -> if (!event.isFromRefresh) {
                          manager.fileCreated(fullPath)
                      }
                      is VFileCopyEvent               -> if (!event.isFromRefresh) {
                          // Here fullPath is the source file and event.path is the copy's
                          // destination. The copy is trusted only when the source already is.
                          manager.fileCopied(fullPath, event.path)
                      }
                      is VFileDeleteEvent             -> manager.fileDeleted(fullPath)
                      is VFileMoveEvent               -> manager.fileMoved(event.oldPath, fullPath)
                      is VFileContentChangeEvent      -> {
                          if (event.isFromRefresh) {

                              // a change made outside the IDE revokes the trust.

                              manager.fileDeleted(fullPath)
                          }
                      }
                      is VFilePropertyChangeEvent     -> {

                          // a rename is handled as a move.

                          if (event.isRename) {
                              manager.fileMoved(event.oldPath, fullPath)
                          }
                      }
                  }
              }
    }

    /**
     * Both checks need a non-null file, so events without one are filtered out here as well as
     * skipped above.
     */
    private fun isEventOnJupyterNotebookOnLocalFS(event: VFileEvent): Boolean {
        val file = event.file ?: return false
        return FileTypeManager.getInstance().isFileOfType(file, JupyterFileType)
               && file.isInLocalFileSystem
    }
}
