// Stand-in for the IDE host: the project view tree's drop target; its copy and move handlers (none here: the host's refactorings are not rebuilt).
package com.intellij.ide.projectView.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import javax.swing.JTree;

public abstract class ProjectViewDropTarget {
  protected final JTree myTree;
  protected final Project myProject;

  protected ProjectViewDropTarget(JTree tree, Project project) {
    myTree = tree;
    myProject = project;
  }

  public DropHandler createCopyHandler() {
    return null;
  }

  public DropHandler createMoveHandler() {
    return null;
  }

  public interface DropHandler {
    boolean isDropRedundant(PsiElement source, PsiElement target);

    void doDrop(DropContext context);
  }

  /** The dropped elements, the one they were dropped on and the drop's place. */
  public record DropContext(PsiElement[] elements, PsiElement target, Object place) {
  }
}
