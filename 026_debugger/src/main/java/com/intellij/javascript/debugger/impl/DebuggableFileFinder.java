package com.intellij.javascript.debugger.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Url;

import java.util.List;

/**
 * Maps between the URLs a VM knows its scripts by and the project's local files.
 */
public abstract class DebuggableFileFinder {
  /** The local file of a script URL, or null when there is none. */
  public abstract VirtualFile findFile(Url url, Project project);

  /** The URLs under which the VM may load a local file. */
  public abstract List<Url> getRemoteUrls(VirtualFile file);

  /** Whether breakpoints in the file can be set only through a source map. */
  public boolean isOnlySourceMappedBreakpoints(VirtualFile file) {
    return false;
  }
}
