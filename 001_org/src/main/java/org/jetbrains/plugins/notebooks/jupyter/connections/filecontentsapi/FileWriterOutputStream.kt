package org.jetbrains.plugins.notebooks.jupyter.connections.filecontentsapi

import java.io.OutputStream

/**
 * Writes a file on the server; [model] is the server's model of the file after the last write, null before it.
 */
abstract class FileWriterOutputStream : OutputStream() {
  abstract val model: FileModel?
}
