/*
 * Maps profiled file names to local virtual files. originalVirtualFile unwraps profiler session
 * files that have an original, while findSources first tries the remapped path on the local file
 * system and then falls back to every indexed file with that name.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope

fun originalVirtualFile(file: VirtualFile): VirtualFile {
    // A session file without an original is returned unchanged.
    if (file is ProfilerSessionVirtualFileImpl && file.originalFile != null) return file.originalFile
    return file
}

/**
 * May return mapped virtual file or sequence of possible virtual files
 */
fun findSources(project: Project, profileStats: ProfileStats, filename: String): Collection<VirtualFile> {
    val filePath = tryRemap(filename, profileStats)

    // The return inside apply leaves findSources at once with the single local match.
    LocalFileSystem.getInstance().findFileByPath(filePath)?.apply {
        return listOf(this)
    }

    // then try to find it in whole project(e.g. in site-packages)

    return ApplicationManager.getApplication().runReadAction(
            object : Computable<Collection<VirtualFile>> {
                override fun compute(): Collection<VirtualFile> {
                    // The index lookup runs inside a read action, uses the original unmapped name,
                    // and searches all scope, including libraries.
                    return FilenameIndex.getVirtualFilesByName(project, filename, GlobalSearchScope.allScope(project))
                }
            })
}
