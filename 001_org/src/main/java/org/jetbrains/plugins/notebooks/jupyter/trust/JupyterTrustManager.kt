/*
 * Persists in the workspace file which notebooks under the project's base path the user has
 * trusted, keyed by path relative to that base. The saved state carries the permanent installation
 * ID. loadState ignores state saved under a different ID and drops entries whose files no longer
 * exist. The listener callbacks and FileSpecificView first resolve full paths against the base
 * path, ignoring paths outside it, and then edit one shared set.
 */
package org.jetbrains.plugins.notebooks.jupyter.trust

import com.intellij.openapi.application.PermanentInstallationID
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.XCollection
import java.io.File

/**
 * A service storing which notebooks has been trusted by the user.
 */


@State(
    name = "JupyterTrust",
    storages = [Storage(StoragePathMacros.WORKSPACE_FILE)]
)
class JupyterTrustManager(project: Project) : PersistentStateComponent<JupyterTrustManager.Trust> {

    private val installationID = PermanentInstallationID.get()

    // Trust also stores the installation ID, so a state saved by another installation is ignored.

    data class Trust(
        @Attribute val id: String = "",
        @XCollection val files: MutableSet<String> = HashSet()
    )

    private val trust: Trust = Trust(installationID)

    init {

        // the default project has no base path.

        assert(!project.isDefault)
    }

    /**
     * Declared after the init block, so the non-default assertion runs before basePath is read
     * with !!.
     */
    private val basePathFile = File(project.basePath!!)

    private fun getRelativePathFromBase(fullPath: String): String? {
        val fullPathFile = File(fullPath)
        // Ancestry is strict, so the base directory itself and paths outside it give null. For
        // example, with base /p, /p/a/n.ipynb gives a/n.ipynb, while /q/n.ipynb gives null.
        if (!FileUtil.isAncestor(basePathFile, fullPathFile, true)) {
            return null
        }
        return FileUtil.getRelativePath(basePathFile, fullPathFile)
    }

    /**
     * Returns the live object, so the saved state reflects the current set.
     */
    override fun getState(): Trust = trust

    override fun loadState(state: Trust) {
        if (state.id != installationID) {
            return
        }
        // Clearing and refilling keeps the same set instance that getState returns and that views
        // read.
        trust.files.clear()

        trust.files.addAll(
            state.files.filter { file ->

                // we remove files that no longer exist.
                File(basePathFile, file).exists()
            }
        )
    }

    fun fileMoved(fromFullPath: String, toFullPath: String) {

        // the new location is trusted only if the old one was.

        val fromRelativePath = getRelativePathFromBase(fromFullPath) ?: return
        if (removeFileInternal(fromRelativePath)) {
            fileCreated(toFullPath)
        }
    }

    fun fileCopied(fromFullPath: String, toFullPath: String) {
        val fromRelativePath = getRelativePathFromBase(fromFullPath) ?: return
        if (fromRelativePath in trust.files) {
            fileCreated(toFullPath)
        }
    }

    fun fileCreated(fullPath: String) {
        val relativePath = getRelativePathFromBase(fullPath) ?: return
        if (relativePath in trust.files) return
        addFileInternal(relativePath)
    }

    fun fileDeleted(fullPath: String) {
        val relativePath = getRelativePathFromBase(fullPath) ?: return

        // not checking the result since an untrusted file is rightfully untrusted after all.

        removeFileInternal(relativePath)
    }

    /**
     * Holds only a relative path and reads the manager's shared set on each access, so it sees
     * changes made by the listener callbacks. It does not follow its file if that file moves.
     */
    inner class FileSpecificView(private val relativePath: String) {
        var trusted: Boolean
            get() = relativePath in trust.files
            set(value) {
                if (value) {
                    addFileInternal(relativePath)
                } else {
                    removeFileInternal(relativePath)
                }
            }
    }

    /**
     * Returns null for paths outside the base directory, so such notebooks cannot be marked
     * trusted through a view.
     */
    fun asFileSpecificView(fullPath: String): FileSpecificView? {
        val relativePath = getRelativePathFromBase(fullPath) ?: return null
        return FileSpecificView(relativePath)
    }

    private fun addFileInternal(relativePath: String) {
        trust.files.add(relativePath)
    }

    private fun removeFileInternal(relativePath: String): Boolean {
        return trust.files.remove(relativePath)
    }

    companion object {
        fun getTrustManager(project: Project): JupyterTrustManager = ServiceManager.getService(project, JupyterTrustManager::class.java)
    }
}
