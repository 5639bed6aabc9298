// Stand-in for the IDE host: a content root of a module and the folders excluded from it.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

public class ContentEntry {
  private final VirtualFile myFile;
  final List<VirtualFile> myExcluded = new ArrayList<>();
  final List<VirtualFile> mySources = new ArrayList<>();

  public ContentEntry(VirtualFile file) {
    myFile = file;
  }

  public VirtualFile getFile() {
    return myFile;
  }

  public String getUrl() {
    return myFile.getUrl();
  }

  public void addExcludeFolder(VirtualFile file) {
    myExcluded.add(file);
  }

  public void addSourceFolder(VirtualFile file, boolean isTestSource) {
    mySources.add(file);
  }

  public VirtualFile[] getSourceFolderFiles() {
    return mySources.toArray(VirtualFile.EMPTY_ARRAY);
  }

  public VirtualFile[] getExcludeFolderFiles() {
    return myExcluded.toArray(VirtualFile.EMPTY_ARRAY);
  }

  /** Excludes the folder of that URL (one that is not there is not excluded here). */
  public void addExcludeFolder(String url) {
    VirtualFile file = com.intellij.openapi.vfs.VirtualFileManager.getInstance().findFileByUrl(url);
    if (file != null) addExcludeFolder(file);
  }
}
