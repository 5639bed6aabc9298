package com.jetbrains.django.util;

import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Roots of a module being changed.
 */
public class ModuleUtil {
  private ModuleUtil() {
  }

  /** The folder of the model's first content entry that has one, or null. */
  @Nullable
  public static VirtualFile getFirstContentRoot(@NotNull ModifiableRootModel model) {
    for (ContentEntry entry : model.getContentEntries()) {
      if (entry.getFile() != null) return entry.getFile();
    }
    return null;
  }
}
