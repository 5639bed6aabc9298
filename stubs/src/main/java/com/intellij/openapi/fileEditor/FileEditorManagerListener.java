// Stand-in for the IDE host: told when the editors of a project open, close or change selection.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.Topic;

public interface FileEditorManagerListener extends java.util.EventListener {
  Topic<FileEditorManagerListener> FILE_EDITOR_MANAGER = new Topic<FileEditorManagerListener>("file editor events", FileEditorManagerListener.class);

  default void fileOpened(FileEditorManager source, VirtualFile file) {
  }

  default void fileClosed(FileEditorManager source, VirtualFile file) {
  }

  default void selectionChanged(FileEditorManagerEvent event) {
  }
}
