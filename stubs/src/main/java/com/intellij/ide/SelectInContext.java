// Stand-in for the IDE host: what "Select In" selects: a file of a project.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public interface SelectInContext {
  DataKey<SelectInContext> DATA_KEY = DataKey.create("SelectInContext");

  Project getProject();

  VirtualFile getVirtualFile();

  Object getSelectorInFile();

  FileEditorProvider getFileEditorProvider();
}
