// Stand-in for the IDE host: an open project.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.vfs.VirtualFile;

public interface Project extends ComponentManager {
  String DIRECTORY_STORE_FOLDER = ".idea";

  String getName();

  String getBasePath();

  VirtualFile getBaseDir();

  /** The file that holds the project's settings (a folder-based project's .idea/misc.xml). */
  default String getProjectFilePath() {
    return getBasePath() == null ? null : getBasePath() + "/" + DIRECTORY_STORE_FOLDER + "/misc.xml";
  }

  /** The file at {@link #getProjectFilePath()}, when it exists. */
  default VirtualFile getProjectFile() {
    String path = getProjectFilePath();
    return path == null ? null : com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(path);
  }

  boolean isOpen();

  boolean isInitialized();

  default boolean isDefault() {
    return false;
  }

  /** Tells projects of the same name apart. */
  default String getLocationHash() {
    return getName() + Integer.toHexString(String.valueOf(getBasePath()).hashCode());
  }

  /** The value kept on the project under that key. */
  @SuppressWarnings("unchecked")
  default <T> T getUserData(com.intellij.openapi.util.Key<T> key) {
    java.util.Map<Object, Object> data = UserData.ourData.get(this);
    return data == null ? null : (T)data.get(key);
  }

  default <T> void putUserData(com.intellij.openapi.util.Key<T> key, T value) {
    java.util.Map<Object, Object> data = UserData.ourData.computeIfAbsent(this, p -> new java.util.concurrent.ConcurrentHashMap<>());
    if (value == null) data.remove(key);
    else data.put(key, value);
  }

  /** The user data of the projects, kept while a project lives. */
  final class UserData {
    private static final java.util.Map<Project, java.util.Map<Object, Object>> ourData =
      java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());
  }

  /** The scope of the project's coroutines (here one scope for every project, never cancelled). */
  default kotlinx.coroutines.CoroutineScope getCoroutineScope() {
    return kotlinx.coroutines.GlobalScope.INSTANCE;
  }
}
