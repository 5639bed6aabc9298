/*
 * Wraps ProfileStats in an in-memory file of ProfilerSessionFileType, optionally tied to a stats
 * file on disk whose name it shows; with no disk file it is named "Profile stats".
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile

class ProfilerSessionVirtualFileImpl(val profileStats: ProfileStats,
                                     val filepath: String?): LightVirtualFile() {
    override fun getName(): String {
        return if (file == null) "Profile stats" else file.name
    }

    override fun getPath(): String {
        return filepath ?: super.getPath()
    }

    /**
     * Refreshing the file system first lets a newly written file be found; this stays null when no
     * file exists at the path.
     */
    val file: VirtualFile? = if (filepath != null)
        LocalFileSystem.getInstance().refreshAndFindFileByPath(filepath)
    else
        null

    init {
        fileType = ProfilerSessionFileType
        isWritable = true
        // Links back to the disk file, or null when none was found.
        originalFile = file
    }
}
