// Stand-in for the IDE host: makes editors for the files it accepts; registered as com.intellij.fileEditorProvider.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jdom.Element;

public interface FileEditorProvider {
  ExtensionPointName<FileEditorProvider> EP_FILE_EDITOR_PROVIDER = ExtensionPointName.create("com.intellij.fileEditorProvider");

  boolean accept(Project project, VirtualFile file);

  FileEditor createEditor(Project project, VirtualFile file);

  /** Whether accept() needs read access. */
  default boolean acceptRequiresReadAction() {
    return true;
  }

  default void disposeEditor(FileEditor editor) {
    editor.dispose();
  }

  default FileEditorState readState(Element sourceElement, Project project, VirtualFile file) {
    return FileEditorState.INSTANCE;
  }

  default void writeState(FileEditorState state, Project project, Element targetElement) {
  }

  String getEditorTypeId();

  FileEditorPolicy getPolicy();
}
