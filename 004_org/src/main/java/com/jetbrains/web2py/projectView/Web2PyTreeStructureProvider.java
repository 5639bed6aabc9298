/*
 * Web2PyTreeStructureProvider changes the project view by replacing directory nodes with web2py
 * nodes. A directory child that has a gluon subdirectory and sits under a Web2PyBaseDirNode
 * becomes a library node. The project base directory becomes a base dir node. All other children,
 * including those that are not directories, are kept unchanged and in their order.
 */
package com.jetbrains.web2py.projectView;

import com.intellij.ide.projectView.TreeStructureProvider;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.jetbrains.web2py.Web2PyUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class Web2PyTreeStructureProvider implements TreeStructureProvider, DumbAware {
  private final Project myProject;
  /**
   * Computed once at construction, so later changes to the project don't reach this provider. When
   * it is false, modify returns the given children as they are.
   */
  private final boolean isWeb2Py;

  public Web2PyTreeStructureProvider(Project project) {
    myProject = project;
    isWeb2Py = Web2PyUtils.isWeb2PyProject(myProject);
  }

  @NotNull
  public Collection<AbstractTreeNode<?>> modify(@NotNull AbstractTreeNode<?> parent,
                                                @NotNull Collection<AbstractTreeNode<?>> children,
                                                ViewSettings settings) {
    if (!isWeb2Py) return children;

    final List<AbstractTreeNode<?>> newChildren = new ArrayList<>();
    for (AbstractTreeNode child : children) {
      final Object value = child.getValue();

      if (value instanceof PsiDirectory) {
        // The virtual files are compared, so only the exact base directory matches.
        final boolean baseDir = ((PsiDirectory)value).getVirtualFile().equals(myProject.getBaseDir());
        final boolean web2py = ((PsiDirectory)value).findSubdirectory("gluon") != null;

        // The library test is checked first. A gluon directory under a base dir node becomes a
        // library node even if it is also the base directory.
        if (web2py && parent instanceof Web2PyBaseDirNode) {
          newChildren.add(new Web2PyLibDirNode(myProject, (PsiDirectory)value, settings));
        }
        else if (baseDir) {
          newChildren.add(new Web2PyBaseDirNode(myProject, (PsiDirectory)value, settings));
        }
        else {
          newChildren.add(child);
        }
      }
      else {
        newChildren.add(child);
      }
    }

    return newChildren;
  }
}
