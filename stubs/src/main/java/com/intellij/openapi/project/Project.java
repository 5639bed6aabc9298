// Stand-in for the IDE host: an open project.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.vfs.VirtualFile;

public interface Project extends ComponentManager {
  String DIRECTORY_STORE_FOLDER = ".idea";

  String getName();

  String getBasePath();

  VirtualFile getBaseDir();

  boolean isOpen();

  boolean isInitialized();

  default boolean isDefault() {
    return false;
  }

  /** Tells projects of the same name apart. */
  default String getLocationHash() {
    return getName() + Integer.toHexString(String.valueOf(getBasePath()).hashCode());
  }
}
