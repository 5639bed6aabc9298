/*
 * Resolves a debugger URL to a local VirtualFile, and maps a file back to a local-file URL. It
 * first looks up the URL path directly, refreshing the file system only for paths under the
 * project base directory. Failing that, it strips leading segments one at a time and tries each
 * shorter suffix against module content roots, preferring web modules.
 */
package com.jetbrains.javascript.debugger

import com.intellij.javascript.debugger.impl.DebuggableFileFinder
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.WebModuleTypeBase
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.SmartList
import com.intellij.util.Url
import com.intellij.util.Urls

open class BaseNodeJsFileFinder : DebuggableFileFinder() {
  override fun findFile(url: Url, project: Project): VirtualFile? {
    val path = FileUtilRt.toSystemIndependentName(url.path)
    var file = LocalFileSystem.getInstance().findFileByPath(path)
    if (file == null) {
      val basePath = project.basePath
      // The strict ancestor check excludes the base path itself, so only files inside the project
      // trigger a refresh.
      if (basePath != null && FileUtil.isAncestor(basePath, path, true)) {
        file = LocalFileSystem.getInstance().refreshAndFindFileByPath(path)
      }
    }
    if (file != null) {
      return file
    }

    var index = path.indexOf('/', 0)

    val roots = SmartList<VirtualFile>()
    // first, search among web modules
    val webRoots = SmartList<VirtualFile>()

    for (module in ModuleManager.getInstance(project).modules) {
      (if (WebModuleTypeBase.isWebModule(module)) webRoots else roots).addAll(ModuleRootManager.getInstance(module).contentRoots)
    }

    // For "/a/b/c.js" the suffixes tried are "a/b/c.js", "b/c.js", then "c.js".
    while (index != -1) {
      val relativePath = path.substring(index + 1, path.length)
      // Web roots are searched first for each suffix, so they win over other modules at equal path
      // length.
      file = webRoots.firstNotNullOfOrNull { it.findFileByRelativePath(relativePath) }
      if (file == null) {
        file = roots.firstNotNullOfOrNull { it.findFileByRelativePath(relativePath) }
      }

      if (file != null) {
        return file
      }

      // Searching from index + 2 means a slash right after the current one is skipped rather than
      // yielding an empty segment.
      index = path.indexOf('/', index + 2)
    }
    return null
  }

  override fun getRemoteUrls(file: VirtualFile) = listOf(Urls.newLocalFileUrl(file.path))
}
