// Stand-in for the IDE host: an editor of a file, in a tab.
package com.intellij.openapi.fileEditor;

import com.intellij.codeHighlighting.BackgroundEditorHighlighter;
import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;

import javax.swing.*;
import java.beans.PropertyChangeListener;

public interface FileEditor extends UserDataHolder, Disposable {
  /** The file this editor shows, or null. */
  default com.intellij.openapi.vfs.VirtualFile getFile() {
    return null;
  }

  JComponent getComponent();

  JComponent getPreferredFocusedComponent();

  String getName();

  default FileEditorState getState(FileEditorStateLevel level) { return FileEditorState.INSTANCE; }
  default void setState(FileEditorState state) { }
  /**
   * Defaults here; in the IDE's interface each editor must implement isModified and isValid
   * itself.
   */
  default boolean isModified() { return false; }
  default boolean isValid() { return true; }
  default void selectNotify() { }
  default void deselectNotify() { }
  default void addPropertyChangeListener(PropertyChangeListener listener) { }
  default void removePropertyChangeListener(PropertyChangeListener listener) { }
  default BackgroundEditorHighlighter getBackgroundHighlighter() { return null; }
  default FileEditorLocation getCurrentLocation() { return null; }
  default StructureViewBuilder getStructureViewBuilder() { return null; }
}
