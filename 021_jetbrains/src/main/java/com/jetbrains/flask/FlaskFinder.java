/*
 * Finds the Python file under a root directory whose text contains a Flask(__name__) call,
 * searching the root's direct children before going one level down into qualifying packages.
 */
package com.jetbrains.flask;

import com.intellij.openapi.fileEditor.impl.LoadTextUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.python.PythonFileType;

import org.jetbrains.annotations.Nullable;

public class FlaskFinder {
  @Nullable
  public static VirtualFile findFlaskAppFile(VirtualFile root) {
    final VirtualFile[] children = root.getChildren();

    for (VirtualFile child : children) {
      if (isFlaskAppFile(child)) {
        return child;
      }
    }

    // look one level deeper, inside packages that have a templates folder
    for (VirtualFile child : children) {
      // Only directories with both an __init__.py and a templates child are searched, so a
      // matching file in any other subdirectory is not found.
      if (child.isDirectory() && child.findChild("__init__.py") != null && child.findChild("templates") != null) {
        for (VirtualFile subFile : child.getChildren()) {
          if (isFlaskAppFile(subFile)) {
            return subFile;
          }
        }
      }
    }

    return null;
  }

  private static boolean isFlaskAppFile(VirtualFile file) {
    if (!file.isDirectory() && file.getFileType() instanceof PythonFileType) {
      // A plain substring test, so any occurrence in the text counts.
      if (LoadTextUtil.loadText(file).toString().contains("Flask(__name__)")) {
        return true;
      }
    }
    return false;
  }
}
