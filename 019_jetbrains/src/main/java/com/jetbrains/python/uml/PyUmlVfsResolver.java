/*
 * Converts Python classes shown in UML diagrams to string identifiers and back. Ordinary classes
 * use their qualified name and are found again through the class-name stub index, while file-level
 * pseudo classes use "#" plus the file's canonical path and are rebuilt around the file found at
 * that path.
 */
package com.jetbrains.python.uml;

import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.openapi.project.IndexNotReadyException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.stubs.PyClassNameIndex;

import org.jetbrains.annotations.Nullable;

public class PyUmlVfsResolver implements DiagramVfsResolver<PyClass> {

  @Override
  @Nullable
  public String getQualifiedName(final PyClass element) {
    if (element == null) {
      return null;
    }
    // file-level pseudo classes are identified by their path prefixed with '#'
    if (element instanceof PyDummyFileClass) {
      final VirtualFile virtualFile = element.getContainingFile().getVirtualFile();
      // A file with no virtual file yields a bare "#", whose path part is empty.
      return virtualFile != null ? "#"+virtualFile.getCanonicalPath() : "#";
    }
    return element.getQualifiedName();
  }

  @Override
  public PyClass resolveElementByFQN(final String fqn, final Project project) {
    try {
      // If no file or PSI file is found for the path, the whole string, "#" included, falls
      // through to the index lookup.
      if (fqn.startsWith("#")) {
        final String filePath = fqn.substring(1);
        final VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByPath(filePath);
        if (virtualFile != null) {
          final PsiFile file = PsiManager.getInstance(project).findFile(virtualFile);
          if (file != null) {
            // Each call builds a new wrapper, and the cast assumes the file is a Python file.
            return new PyDummyFileClass(file.getName(), project, (PyFile) file);
          }
        }
      }
      return PyClassNameIndex.findClass(fqn, project);
    }
    catch (IndexNotReadyException e) {
      return null;
    }
  }
}
