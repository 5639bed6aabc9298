// Stand-in for the IDE host: what a file chooser offers.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

public class FileChooserDescriptor {
  private final boolean myChooseFiles;
  private final boolean myChooseFolders;
  private final List<VirtualFile> myRoots = new ArrayList<>();
  private String myTitle;
  private String myDescription;

  /**
   * The jar and multiple-choice flags are ignored here, unlike the IDE's descriptor, which keeps
   * them for its own getters.
   */
  public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars, boolean chooseJarsAsFiles,
                               boolean chooseJarContents, boolean chooseMultiple) {
    myChooseFiles = chooseFiles;
    myChooseFolders = chooseFolders;
  }

  public boolean isChooseFiles() { return myChooseFiles; }
  public boolean isChooseFolders() { return myChooseFolders; }

  public boolean isFileSelectable(VirtualFile file) {
    return file != null && (file.isDirectory() ? myChooseFolders : myChooseFiles);
  }

  public boolean isFileVisible(VirtualFile file, boolean showHiddenFiles) {
    return showHiddenFiles || !file.getName().startsWith(".");
  }

  public void setTitle(String title) { myTitle = title; }
  public String getTitle() { return myTitle; }

  public FileChooserDescriptor withTitle(String title) {
    setTitle(title);
    return this;
  }
  public void setDescription(String description) { myDescription = description; }
  /**
   * Ignored here; the IDE's descriptor records whether the tree shows its root.
   */
  public FileChooserDescriptor withTreeRootVisible(boolean isTreeRootVisible) { return this; }
  public void setShowFileSystemRoots(boolean showFileSystemRoots) { }
  public List<VirtualFile> getRoots() { return myRoots; }
  public void addRoot(VirtualFile root) { myRoots.add(root); }
  public void setRoot(VirtualFile root) { myRoots.clear(); myRoots.add(root); }

  public FileChooserDescriptor withEnvironmentRestricted(boolean restricted) { return this; }
}
