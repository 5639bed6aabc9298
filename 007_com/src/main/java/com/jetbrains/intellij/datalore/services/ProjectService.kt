package com.jetbrains.intellij.datalore.services

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.python.sdk.PythonSdkType
import com.jetbrains.intellij.datalore.util.isIPython
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Base64
import com.jetbrains.intellij.datalore.PLUGIN_VERSION
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The project's files as a new workbook takes them.
 */
class ProjectService(private val project: Project) {

  /**
   * The project folder's files, without hidden files and folders.
   */
  val projectFiles: List<VirtualFile>
    get() {
      val baseDir = project.baseDir ?: return emptyList()
      val files = mutableListOf<VirtualFile>()
      collectFiles(baseDir, files)
      return files
    }

  /**
   * The project's notebooks (.ipynb) among its files.
   */
  val iPythonNotebookFiles: List<VirtualFile>
    get() = projectFiles.filter { isIPython(it) }

  /**
   * The Python interpreter of the project's first module that has one.
   */
  val projectSdk: Sdk?
    get() = ModuleManager.getInstance(project).modules.firstNotNullOfOrNull { PythonSdkType.findPythonSdk(it) }

  /**
   * Each project file's path below the project folder, to its content in Base64.
   */
  fun getBase64Map(): MutableMap<String, String> {
    val baseDir = project.baseDir
    val map = LinkedHashMap<String, String>()
    for (file in projectFiles) {
      map[VfsUtilCore.getRelativeLocation(file, baseDir) ?: file.name] = Base64.encode(file.contentsToByteArray())
    }
    return map
  }

  /**
   * The meta file of a new workbook, in Base64 as the other files.
   */
  fun createProjectMeta(): String =
    Base64.encode(Json.encodeToString(ProjectMeta.serializer(), ProjectMeta(project.name, PLUGIN_VERSION)).toByteArray())

  private fun collectFiles(dir: VirtualFile, files: MutableList<VirtualFile>) {
    for (child in dir.children) {
      if (child.name.startsWith(".")) continue
      if (child.isDirectory) collectFiles(child, files) else files.add(child)
    }
  }

  @Serializable
  private data class ProjectMeta(val projectName: String, val pluginVersion: String?)

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ProjectService = project.getService(ProjectService::class.java)

    fun saveAllFiles() = FileDocumentManager.getInstance().saveAllDocuments()
  }
}
