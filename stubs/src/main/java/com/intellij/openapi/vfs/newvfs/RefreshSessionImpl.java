// Stand-in for the IDE host: refreshes files of the local file system, then runs what was given to run after.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RefreshSessionImpl {
  private final boolean myIsRecursive;
  private final Runnable myFinishRunnable;
  private final List<VirtualFile> myFiles = new ArrayList<>();

  public RefreshSessionImpl(boolean isAsync, boolean isRecursive, Runnable finishRunnable) {
    myIsRecursive = isRecursive;
    myFinishRunnable = finishRunnable;
  }

  public void addAllFiles(VirtualFile... files) {
    myFiles.addAll(Arrays.asList(files));
  }

  public void launch() {
    for (VirtualFile file : myFiles) file.refresh(false, myIsRecursive);
    fireEventsInWriteAction();
    if (myFinishRunnable != null) myFinishRunnable.run();
  }

  protected void fireEventsInWriteAction() {
  }
}
