package org.jetbrains.plugins.notebooks.core.impl.file

import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebook

/**
 * A notebook as its editor knows it: the file of its editable cell text (a NotebookVirtualFile), found
 * from that file itself or from another BackedNotebookVirtualFile of it. Two of them are equal when
 * they stand for the same cell-text file, so they can key maps of notebooks.
 */
class BackedNotebookVirtualFile(file: VirtualFile) {
  constructor(file: BackedNotebookVirtualFile) : this(file.virtualFile)

  /** The notebook's cell-text file. */
  val virtualFile: NotebookVirtualFile = file as? NotebookVirtualFile
                                         ?: throw IllegalArgumentException("$file is not the cell text of a notebook")

  /** The notebook file on disk. */
  val originFile: VirtualFile get() = virtualFile.originFile

  /** The notebook's file name. */
  val name: String get() = virtualFile.name

  override fun equals(other: Any?): Boolean = other is BackedNotebookVirtualFile && other.virtualFile == virtualFile

  override fun hashCode(): Int = virtualFile.hashCode()

  override fun toString(): String = "BackedNotebookVirtualFile(${virtualFile.path})"

  companion object {
    /** Whether the file is the cell text of a notebook. */
    fun isBacked(file: VirtualFile?): Boolean = file is NotebookVirtualFile

    /** The notebook of the file, or null when the file is not a notebook's cell text. */
    fun takeIfBacked(file: VirtualFile?): BackedNotebookVirtualFile? = file?.takeIf(::isBacked)?.let(::BackedNotebookVirtualFile)

    /**
     * The notebook of a cell-text file or of a notebook file on disk (its cell text made by the notebook
     * file system); null when the file holds no notebook.
     */
    fun find(file: VirtualFile): BackedNotebookVirtualFile? =
      takeIfBacked(file) ?: takeIfBacked(NotebookVirtualFileSystem.getNotebookVirtualFileSystem().findFileByPath(file.path))
  }
}

/** The notebook's cells as loaded from its file. */
val BackedNotebookVirtualFile.notebook: JupyterNotebook
  get() = virtualFile.notebook
