package com.jetbrains.rdserver.projectView

import com.intellij.ide.projectView.impl.ProjectViewDropTarget
import com.intellij.openapi.project.Project
import javax.swing.JTree

/** The project view's drop target over the pane's tree, whose copy and move handlers do a client's drop of nodes. */
class ProjectViewDropTargetAdapter(tree: JTree, project: Project) : ProjectViewDropTarget(tree, project)
