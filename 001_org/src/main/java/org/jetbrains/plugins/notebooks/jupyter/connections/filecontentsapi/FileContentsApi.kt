package org.jetbrains.plugins.notebooks.jupyter.connections.filecontentsapi

import com.intellij.openapi.diagnostic.Logger

/**
 * Item endpoints append the trimmed path, e.g. "/a/b.txt/" gives "/api/contents/a/b.txt".
 */
internal const val CONTENTS = "/api/contents"
internal val LOG = Logger.getInstance(FileContentsApi::class.java)

/**
 * Files and directories of a Jupyter server, through its Contents API; paths are relative to the server's root.
 */
interface FileContentsApi {
  fun getFileNode(path: String, content: Boolean): ContentsApiModel

  fun fileWriter(path: String): FileWriterOutputStream

  fun createDirectory(path: String): DirectoryModel

  fun delete(path: String)

  fun rename(oldPath: String, newPath: String): ContentsApiModel
}
