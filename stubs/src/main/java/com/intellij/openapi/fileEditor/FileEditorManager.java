// Stand-in for the IDE host: the open editors of a project; opening a file makes its editors with the registered providers.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileEditorManager {
  private final Project myProject;
  private final Map<VirtualFile, FileEditor[]> myOpenFiles = new LinkedHashMap<>();

  public FileEditorManager(Project project) {
    myProject = project;
  }

  public static FileEditorManager getInstance(Project project) {
    return project.getService(FileEditorManager.class);
  }

  /**
   * focusEditor is ignored here; the IDE moves the focus to the opened editor when it is true.
   */
  public synchronized FileEditor[] openFile(VirtualFile file, boolean focusEditor) {
    FileEditor[] editors = myOpenFiles.get(file);
    if (editors != null) return editors;
    List<FileEditor> created = new ArrayList<>();
    for (FileEditorProvider provider : FileEditorProvider.EP_FILE_EDITOR_PROVIDER.getExtensionList()) {
      if (provider.accept(myProject, file)) created.add(provider.createEditor(myProject, file));
    }
    editors = created.toArray(new FileEditor[0]);
    myOpenFiles.put(file, editors);
    return editors;
  }

  public synchronized List<FileEditor> openEditor(OpenFileDescriptor descriptor, boolean focusEditor) {
    return List.of(openFile(descriptor.getFile(), focusEditor));
  }

  public synchronized void closeFile(VirtualFile file) {
    FileEditor[] editors = myOpenFiles.remove(file);
    if (editors != null) {
      for (FileEditor editor : editors) com.intellij.openapi.util.Disposer.dispose(editor);
    }
  }

  /**
   * Returns null here and opens nothing, unlike the IDE, which opens the file and returns its text
   * editor.
   */
  public com.intellij.openapi.editor.Editor openTextEditor(OpenFileDescriptor descriptor, boolean focusEditor) {
    return null;
  }

  /** The text editor that has the focus; none here. */
  public com.intellij.openapi.editor.Editor getSelectedTextEditor() {
    return null;
  }

  /** Shows a component above the editor (no editor windows here: nothing is shown). */
  public void addTopComponent(FileEditor editor, javax.swing.JComponent component) {
  }

  public void removeTopComponent(FileEditor editor, javax.swing.JComponent component) {
  }

  public synchronized VirtualFile[] getOpenFiles() {
    return myOpenFiles.keySet().toArray(VirtualFile.EMPTY_ARRAY);
  }

  public FileEditor[] getAllEditors(VirtualFile file) {
    return getEditors(file);
  }

  public java.util.List<FileEditor> getAllEditorList(VirtualFile file) {
    return java.util.Arrays.asList(getAllEditors(file));
  }

  public synchronized FileEditor[] getEditors(VirtualFile file) {
    FileEditor[] editors = myOpenFiles.get(file);
    return editors == null ? new FileEditor[0] : editors;
  }
}
