package org.jetbrains.plugins.notebooks.core.impl.file

import com.intellij.notebook.editor.BackedVirtualFile
import com.intellij.openapi.vfs.VirtualFile

/** The file that a backed file (such as a notebook's cell text) stands for; any other file is its own origin. */
fun VirtualFile.getOriginFile(): VirtualFile = (this as? BackedVirtualFile)?.originFile ?: this
