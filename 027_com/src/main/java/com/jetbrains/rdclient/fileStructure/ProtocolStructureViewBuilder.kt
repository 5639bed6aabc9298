/*
 * Chooses which structure view model backs the Structure view for a file. With an editor, a model
 * keyed to the document is used when a psiFile was given and its file is open but is either not
 * the selected editor or shown in a preview tab; otherwise the editor-based model is built.
 * Without an editor, it needs a psiFile with a virtual file and falls back to an empty model
 * otherwise.
 */
package com.jetbrains.rdclient.fileStructure

import com.intellij.ide.structureView.StructureViewModel
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder
import com.intellij.ide.util.treeView.smartTree.Sorter
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

class ProtocolStructureViewBuilder(private val psiFile: PsiFile? = null) : TreeBasedStructureViewBuilder() {
  override fun isRootNodeShown(): Boolean = false

  override fun createStructureViewModel(editor: Editor?): StructureViewModel {
    if (editor != null) {
      // An editor without a project yields an empty model rather than falling through to the
      // psiFile path.
      val project = editor.project ?: return EmptyStructureViewModel()
      val virtualFile = FileDocumentManager.getInstance().getFile(editor.document)
      val fileEditorManager = FileEditorManager.getInstance(project)
      if (psiFile != null && virtualFile != null && fileEditorManager.isFileOpen(virtualFile)) {
        if (virtualFile !in fileEditorManager.selectedFiles) {
          return createDocumentKeyedModel(project, virtualFile)
        }
        // Files shown in a preview tab also get the document-keyed model.
        val fileComposite = fileEditorManager.getComposite(virtualFile)
        if (fileComposite?.isPreview == true) {
          return createDocumentKeyedModel(project, virtualFile)
        }
      }
      @Suppress("DEPRECATION")
      return ProtocolStructureViewModel(editor, project, arrayOf(), arrayOf(Sorter.ALPHA_SORTER))
    }
    // Reached only when no editor is passed.
    if (psiFile == null) return EmptyStructureViewModel()
    val virtualFile = psiFile.virtualFile ?: return EmptyStructureViewModel()
    val project = psiFile.project
    return createDocumentKeyedModel(project, virtualFile)
  }

  private fun createDocumentKeyedModel(project: Project, virtualFile: VirtualFile): StructureViewModel {
    return DocumentKeyedProtocolStructureViewModel(project, virtualFile, arrayOf(Sorter.ALPHA_SORTER))
  }
}
