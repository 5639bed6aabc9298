// Stand-in for the IDE host: a project opened on a folder.
package com.intellij.idea;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Path;

/**
 * Named for its base folder, open until disposed; its message bus hangs under the application's.
 */
final class ProjectImpl extends ComponentManagerImpl implements Project, com.intellij.openapi.project.impl.ProjectImpl {
  private final Path myBase;
  boolean myInitialized;

  ProjectImpl(Path base) {
    myBase = base;
    com.intellij.openapi.application.ApplicationManager.getApplication().getMessageBus().addChild(getMessageBus());
  }

  @Override public String getName() { return myBase.getFileName().toString(); }
  @Override public String getBasePath() { return myBase.toString(); }
  @Override public VirtualFile getBaseDir() { return LocalFileSystem.getInstance().findFileByNioFile(myBase); }
  @Override public boolean isOpen() { return !isDisposed(); }
  @Override public boolean isInitialized() { return myInitialized; }
  @Override public String toString() { return "Project " + getName(); }
}
