// Stand-in for the IDE host: per-machine system folders (here those of the local machine).
package com.intellij.platform.eel.provider.utils;

import com.intellij.openapi.application.PathManager;
import com.intellij.platform.eel.EelDescriptor;

import java.nio.file.Path;

public final class EelSystemFolderUtils {
  private EelSystemFolderUtils() { }

  public static Path getCommonDataFolder(EelDescriptor descriptor) {
    return PathManager.getCommonDataPath();
  }
}
