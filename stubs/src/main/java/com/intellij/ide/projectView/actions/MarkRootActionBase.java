// Stand-in for the IDE host: the helper of the "Mark Directory as" actions.
package com.intellij.ide.projectView.actions;

import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

public class MarkRootActionBase {
  public static ContentEntry findContentEntry(ModifiableRootModel model, VirtualFile file) {
    for (ContentEntry entry : model.getContentEntries()) {
      if (entry.getFile() != null && VfsUtilCore.isAncestor(entry.getFile(), file, false)) return entry;
    }
    return null;
  }
}
