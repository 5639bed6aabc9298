/*
 * Base for content-less TMS virtual files, each standing for one element path. They report zero
 * length, an empty byte array and no parent or children, and they belong to the TMS file system.
 * The creation time stays fixed while callers may change the modification stamp.
 */
package com.jetbrains.test.ide.tms.vfs

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileSystem
import com.intellij.openapi.vfs.VirtualFileWithoutContent

import java.io.InputStream
import java.io.OutputStream

abstract class TmsVirtualFile(val tmsFileSystemPath: TmsFileSystemPath) : VirtualFile(), VirtualFileWithoutContent {
    /**
     * Captured once at construction, returned by getTimeStamp and used as the starting
     * modification stamp.
     */
    private val timestamp = System.currentTimeMillis()

    var modificationTimestamp = timestamp

    /**
     * Does nothing, so refresh requests leave the file as it is and postRunnable is not run.
     */
    override fun refresh(asynchronous: Boolean, recursive: Boolean, postRunnable: Runnable?) {}

    override fun getLength(): Long = 0

    override fun isDirectory(): Boolean = false

    override fun getFileSystem(): VirtualFileSystem = TmsFileSystem.getTestManagementFileSystem()

    override fun getTimeStamp(): Long = timestamp

    override fun getModificationStamp(): Long = modificationTimestamp

    override fun contentsToByteArray(): ByteArray = byteArrayOf()

    override fun getParent(): VirtualFile? = null

    override fun getChildren(): Array<VirtualFile> = emptyArray()

    override fun isWritable(): Boolean = true

    override fun getInputStream(): InputStream {
        TODO("Not yet implemented")
    }

    override fun getOutputStream(requestor: Any?, newModificationStamp: Long, newTimeStamp: Long): OutputStream {
        TODO("Not yet implemented")
    }
}
