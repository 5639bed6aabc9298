// Stand-in for the IDE host (the Python plug-in): the global variables of a running Python process.
package com.jetbrains.python.debugger.state;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.tree.TreeNode;
import java.util.List;

public interface PyRuntime {
  List<TreeNode> getGlobalPythonVariables(VirtualFile virtualFile, Project project, Editor editor);
}
