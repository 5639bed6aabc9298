/*
 * Maps profiler file references to virtual files. Session wrapper files are unwrapped to their
 * originals, and file names from a profile are resolved first as local paths and then through the
 * project's filename index.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope

fun originalVirtualFile(file: VirtualFile): VirtualFile {
  if (file is ProfilerSessionVirtualFileImpl) {
    // A session file without an original is returned unchanged.
    file.originalFile?.let { return it }
  }
  return file
}

fun findSources(project: Project, profileStats: UserDataHolder, filename: String): Collection<VirtualFile> {
  // The remapped path is used only for the direct lookup. The index fallback searches with the
  // unmapped filename.
  val filePath = tryRemap(filename, profileStats)
  val virtualFile = LocalFileSystem.getInstance().findFileByPath(filePath)
  if (virtualFile != null) {
    return listOf(virtualFile)
  } else {
    // Index queries need read access, so the lookup is wrapped in a read action, and it searches
    // the whole project scope including libraries.
    return ApplicationManager.getApplication().runReadAction(Computable<Collection<VirtualFile>> {
      FilenameIndex.getVirtualFilesByName(project, filename, GlobalSearchScope.allScope(project))
    })
  }
}
