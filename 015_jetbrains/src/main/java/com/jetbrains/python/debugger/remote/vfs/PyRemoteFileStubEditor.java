/*
 * Editor for a remote-only debug source. Its component is a panel showing the file's remote path
 * as a label at the top, and it reports the wrapped virtual file and that file's name. Its state
 * is always a fresh MyEditorState with line -1 and no names, and disposing it releases nothing.
 */
package com.jetbrains.python.debugger.remote.vfs;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.fileEditor.FileEditorStateLevel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;

import org.jetbrains.annotations.NotNull;

/**
 * The editor of a remote-debug source that has no local copy: it shows the file's remote path instead of its text.
 */
public class PyRemoteFileStubEditor extends UserDataHolderBase implements FileEditor {
  private final Project myProject;
  private final PyRemoteDebugVirtualFile myFile;
  private final JPanel myPanel = new JPanel(new BorderLayout());

  public PyRemoteFileStubEditor(@NotNull Project project, @NotNull PyRemoteDebugVirtualFile file) {
    myProject = project;
    myFile = file;
    // The NORTH slot keeps the path at the top of the panel instead of stretched over the centre.
    myPanel.add(new JLabel(file.getRemotePath()), BorderLayout.NORTH);
  }

  @Override
  public VirtualFile getFile() {
    return myFile;
  }

  @Override
  public JComponent getComponent() {
    return myPanel;
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    // The panel itself takes focus, since its only child is a label.
    return myPanel;
  }

  @NotNull
  @Override
  public String getName() {
    return myFile.getName();
  }

  @Override
  public FileEditorState getState(FileEditorStateLevel level) {
    return new MyEditorState(-1, ArrayUtil.EMPTY_STRING_ARRAY);
  }

  @Override
  public void dispose() {
  }
}
