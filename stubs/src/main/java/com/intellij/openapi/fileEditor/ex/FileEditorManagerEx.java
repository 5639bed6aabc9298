// Stand-in for the IDE host: the extended file editor manager (the start's manager is the plain one, so none is found here).
package com.intellij.openapi.fileEditor.ex;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

public abstract class FileEditorManagerEx extends FileEditorManager {
  protected FileEditorManagerEx(Project project) {
    super(project);
  }

  public static FileEditorManagerEx getInstanceExIfCreated(Project project) {
    FileEditorManager manager = getInstance(project);
    return manager instanceof FileEditorManagerEx ? (FileEditorManagerEx)manager : null;
  }

  public static FileEditorManagerEx getInstanceEx(Project project) {
    return (FileEditorManagerEx)getInstance(project);
  }

  /** The editor windows (tab groups); none here. */
  public com.intellij.openapi.fileEditor.impl.EditorWindow[] getWindows() {
    return new com.intellij.openapi.fileEditor.impl.EditorWindow[0];
  }

  public List<FileEditor> getAllEditorList(VirtualFile file) {
    return List.of(getEditors(file));
  }

  public void updateFileName(VirtualFile file) {
  }
}
