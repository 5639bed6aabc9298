/*
 * Keeps, per project, the set of trusted notebook files as paths relative to the project base
 * directory, saved in the workspace file along with the installation ID that wrote it. File events
 * (create, copy, move, delete) and per-file views all read and change the one set held in trust.
 * getState hands that same object to the platform for saving. On load, entries from a different
 * installation are dropped, and so are entries whose files no longer exist.
 */
package org.jetbrains.plugins.notebooks.jupyter.trust

import com.intellij.openapi.application.PermanentInstallationID
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.XCollection

import java.io.File

@State(name = "JupyterTrust", storages = [Storage("\$PRODUCT_WORKSPACE_FILE\$")])
class JupyterTrustManager(project: Project) : PersistentStateComponent<JupyterTrustManager.Trust> {
  private val installationID = PermanentInstallationID.get()
  /**
   * Starts tagged with this installation's ID, so a saved state always carries the ID that
   * loadState later compares against.
   */
  private val trust: Trust = Trust(installationID)
  private val basePathFile: File = File(project.basePath)

  init {
    assert(!project.isDefault)
  }

  data class Trust(@Attribute val id: String = "",
                   @XCollection val files: MutableSet<String> = HashSet())

  /**
   * Returns null for paths not strictly below the base, so callers ignore them; e.g. base /proj
   * with /proj/nb/a.ipynb gives nb/a.ipynb, while /other/a.ipynb or /proj itself give null.
   */
  private fun getRelativePathFromBase(fullPath: String): String? {
    val fullPathFile = File(fullPath)
    return if (FileUtil.isAncestor(basePathFile, fullPathFile, true)) {
      FileUtil.getRelativePath(basePathFile, fullPathFile)
    }
    else {
      null
    }
  }

  override fun getState(): Trust = trust

  override fun loadState(state: Trust) {
    // A state written by another installation is ignored entirely, leaving the current set as it
    // was.
    if (state.id != installationID) {
      // TODO: we can try to find some intermediate upgrade method so that users do not lose some/all of trust files. For example use project ID.
      return
    }

    trust.files.clear()
    // only keep entries whose files still exist under the project base path
    trust.files.addAll(state.files.filter { File(basePathFile, it).exists() })
  }

  fun fileMoved(fromFullPath: String, toFullPath: String) {
    getRelativePathFromBase(fromFullPath)?.let { fromRelativePath ->
      if (removeFileInternal(fromRelativePath)) {
        fileCreated(toFullPath)
      }
    }
  }

  fun fileCopied(fromFullPath: String, toFullPath: String) {
    getRelativePathFromBase(fromFullPath)?.let { fromRelativePath ->
      if (trust.files.contains(fromRelativePath)) {
        fileCreated(toFullPath)
      }
    }
  }

  fun fileCreated(fullPath: String) {
    getRelativePathFromBase(fullPath)?.let { relativePath ->
      if (!trust.files.contains(relativePath)) {
        addFileInternal(relativePath)
      }
    }
  }

  fun fileDeleted(fullPath: String) {
    getRelativePathFromBase(fullPath)?.let { relativePath ->
      removeFileInternal(relativePath)
    }
  }

  /**
   * The view holds only the relative path, so it always reflects the current set rather than a
   * snapshot.
   */
  fun asFileSpecificView(fullPath: String): FileSpecificView? = getRelativePathFromBase(fullPath)?.let { FileSpecificView(it) }

  inner class FileSpecificView(private val relativePath: String) {
    var trusted: Boolean
      get() = relativePath in trust.files
      set(value) {
        if (value) {
          addFileInternal(relativePath)
        }
        else {
          removeFileInternal(relativePath)
        }
      }
  }

  private fun addFileInternal(relativePath: String) {
    trust.files.add(relativePath)
  }

  private fun removeFileInternal(relativePath: String) = trust.files.remove(relativePath)

  companion object {
    fun getTrustManager(project: Project): JupyterTrustManager {
      return project.getService(JupyterTrustManager::class.java)
    }
  }
}
