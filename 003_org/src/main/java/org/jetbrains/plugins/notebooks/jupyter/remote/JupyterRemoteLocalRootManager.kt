/*
 * Holds the local directory used by remote Jupyter subsystems and notifies listeners when tests
 * replace it. The root lives in an atomic reference. Outside unit-test mode, the first
 * getLocalRoot call fills it with a folder under the IDE system path. In unit-test mode,
 * updateLocalRoot must set it first.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.util.EventDispatcher
import java.nio.file.Path
import java.nio.file.Paths
import java.util.EventListener
import java.util.concurrent.atomic.AtomicReference
import org.jetbrains.annotations.TestOnly
import org.jetbrains.plugins.notebooks.core.impl.file.BackedNotebookVirtualFile

object JupyterRemoteLocalRootManager {
    /**
     * The listener type is an EventListener, which EventDispatcher.create requires, and also a
     * plain function of the new path.
     */
    fun interface OnLocalRootChange : EventListener, (Path) -> Unit

    private val currentLocalRoot: AtomicReference<Path?> = AtomicReference(null)
    private val localRootChangeDispatcher = EventDispatcher.create(OnLocalRootChange::class.java)

    fun getLocalRoot(): Path {
        val path = currentLocalRoot.get()
        if (path != null) return path


        if (ApplicationManager.getApplication().isUnitTestMode) {
            error("Local root for remote Jupyter subsystems must be specified explicitly when running in unit-test mode. Otherwise, it would reuse files from ${getDefaultLocalRoot()}")
        }


        val defaultLocalRoot = getDefaultLocalRoot()
        // Caches the default so later calls return it directly. Concurrent first calls may each
        // compute it, but they all store the same path.
        currentLocalRoot.set(defaultLocalRoot)
        return defaultLocalRoot
    }

    private fun getDefaultLocalRoot(): Path =
        Paths.get(PathManager.getSystemPath(), "jupyterRemote").toAbsolutePath()

    fun onLocalRootChange(handler: (Path) -> Unit) {
        localRootChangeDispatcher.addListener(handler)
    }

    @TestOnly
    fun updateLocalRoot(path: Path?) {

        // Reload unsaved documents of backed notebook files from disk before switching the root.
        ApplicationManager.getApplication().invokeAndWait {
            val fileDocumentManager = FileDocumentManager.getInstance()
            for (unsavedDocument in fileDocumentManager.unsavedDocuments) {
                if (BackedNotebookVirtualFile.isBacked(fileDocumentManager.getFile(unsavedDocument))) {
                    fileDocumentManager.reloadFromDisk(unsavedDocument)
                }
            }
        }

        currentLocalRoot.set(path)
        if (path != null) {
            // Setting null only clears the root and does not notify listeners. The next
            // getLocalRoot call then falls back to the default, or fails in unit-test mode.
            localRootChangeDispatcher.multicaster.invoke(path)
        }
    }
}
