/*
 * Presents one project-view tree item whose data lives in the binding's model and is looked up by
 * the node's id on each access instead of being cached. Each override reads that descriptor and
 * falls back to a default when the id or item is missing: empty name, no file, unchanged status,
 * no navigation, but children assumed. Label fragments and icon come from the descriptor, and
 * status ids resolve through a lazily built table of FileStatus constants.
 */
package com.jetbrains.thinclient.projectView.nodes

import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.PresentableNodeDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vcs.FileStatus
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.problems.WolfTheProblemSolver
import com.intellij.util.PathUtil
import com.jetbrains.codeWithMe.model.RdProjectViewItemDescriptor
import com.jetbrains.rd.ide.model.RdColoredFragment
import com.jetbrains.rd.platform.codeWithMe.util.toInstance
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.thinclient.projectView.ThinClientProjectViewPaneBinding
import com.jetbrains.thinclient.toolWindow.generic.GenericTreeNode

@Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
class ThinClientProjectViewNode(val binding: ThinClientProjectViewPaneBinding, id: Int?): GenericTreeNode(binding.project, binding, id) {
  /**
   * Read from binding.model.items each time, so the node follows model updates and yields null
   * once its item is gone.
   */
  val descriptor: RdProjectViewItemDescriptor?
    get() = id?.let { binding.model.items[it] }?.descriptor

  val sortKey: Int
    get() {
      return descriptor?.sortKey ?: 0
    }

  override fun getVirtualFile(): VirtualFile? {
    val path = descriptor?.path
    // Only the file name is passed on, e.g. path "src/Main.kt" gives "Main.kt".
    return if (path != null) ThinClientNodeVirtualFile(PathUtil.getFileName(path)) else null
  }

  override fun update(presentation: PresentationData) {
    val desc = descriptor ?: return
    // Fragments are appended in order, each keeping its own text attributes.
    for (fragment in (desc.presentation as List<RdColoredFragment>)) {
      presentation.addText(PresentableNodeDescriptor.ColoredFragment(fragment.text, fragment.tooltip, fragment.attributes.toInstance()))
    }
    presentation.setIcon(desc.icon?.fromModel())
  }

  override fun getFileStatus(): FileStatus {
    val desc = descriptor ?: return FileStatus.NOT_CHANGED
    val statusId = desc.fileStatus ?: return FileStatus.NOT_CHANGED
    // A status id that matches no FileStatus constant falls back to NOT_CHANGED.
    return fileStatusMapping.value.getOrDefault(statusId, FileStatus.NOT_CHANGED)
  }

  override val name: String
    get() {
      val desc = descriptor
      if (desc != null) {
        return ((desc.presentation as List<RdColoredFragment>?)?.firstOrNull())?.text ?: ""
      } else return ""
    }

  override fun getTestPresentation(): String {
    val desc = descriptor
    return if (desc != null) ((desc.presentation as Iterable<RdColoredFragment>?))?.joinToString(""){it.text} ?: "3" else "3"
  }

  override fun canNavigate(): Boolean {
    return descriptor?.canNavigate ?: false
  }

  override fun hasChildren(): Boolean {
    // Without a descriptor the node is treated as expandable.
    return descriptor?.hasChildren ?: true
  }

  override fun hasProblemFileBeneath(): Boolean {
    if (!Registry.`is`("filetree.mark.problem.files.under.folders")) {
      return false
    }
    val project: Project = project ?: return false
    val wolf = WolfTheProblemSolver.getInstance(project)
    return wolf.hasProblemFilesBeneath { virtualFile: VirtualFile ->
      val fileUrl = virtualFile.path
      // A descriptor without a path matches no file; otherwise a prefix test, e.g. folder "/p/src"
      // matches "/p/src/A.kt".
      val folderUrl: String = descriptor?.path ?: return@hasProblemFilesBeneath false
      FileUtil.startsWith(fileUrl, folderUrl)
    }
  }

  companion object {
    // Maps each FileStatus constant declared on FileStatus to its id
    private val fileStatusMapping = lazy {
      // Reflection reads each public field's value with a null receiver; associateBy keeps the
      // last constant when ids repeat.
      FileStatus::class.java.fields.map { field -> field.get(null) }
        .filterNotNull()
        .filterIsInstance<FileStatus>()
        .associateBy { it -> it.id }
    }
  }
}
