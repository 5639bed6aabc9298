// Stand-in for the IDE host: the default project (the template of new projects; it has no folder).
package com.intellij.idea;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public final class DefaultProjectImpl extends ComponentManagerImpl implements Project {
  public static final DefaultProjectImpl INSTANCE = new DefaultProjectImpl();

  private DefaultProjectImpl() {
  }

  @Override public String getName() { return "Default (Template) Project"; }
  @Override public String getBasePath() { return null; }
  @Override public VirtualFile getBaseDir() { return null; }
  @Override public boolean isOpen() { return false; }
  @Override public boolean isInitialized() { return true; }
  @Override public boolean isDefault() { return true; }
  @Override public String toString() { return "Project " + getName(); }
}
