/*
 * Opens files of the remote-debug file type in a stub editor rather than the platform's text
 * editor. accept picks files by type alone, createEditor builds the stub, and the policy hides the
 * default editor. Being DumbAware, it stays available while indexing runs.
 */
package com.jetbrains.python.debugger.remote.vfs;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyRemoteDebugEditorProvider implements FileEditorProvider, DumbAware {

  @Override
  public boolean accept(@NotNull Project project, @NotNull VirtualFile file) {
    return file.getFileType() == PyRemoteDebugFileType.INSTANCE;
  }

  @Override
  @NotNull
  public FileEditor createEditor(@NotNull Project project, @NotNull VirtualFile file) {
    if (file instanceof PyRemoteDebugVirtualFile) {
      return new PyRemoteFileStubEditor(project, (PyRemoteDebugVirtualFile)file);
    }
    // A file can reach this point if it has the remote-debug type but is not a
    // PyRemoteDebugVirtualFile, because accept checks only the type.
    throw new IllegalStateException();
  }

  @Override
  @NotNull
  public FileEditorState readState(@Nullable Element sourceElement, @NotNull Project project, @NotNull VirtualFile file) {
    // Saved state in sourceElement is ignored, so every reopened editor starts from the same empty
    // state.
    return new MyEditorState(-1, ArrayUtil.EMPTY_STRING_ARRAY);
  }

  @Override
  @NotNull
  public String getEditorTypeId() {
    return "py-remote-debug-stub-editor";
  }

  @NotNull
  @Override
  public FileEditorPolicy getPolicy() {
    return FileEditorPolicy.HIDE_DEFAULT_EDITOR;
  }
}
