// Stand-in for the IDE host: the usual keys of the data context.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

public class CommonDataKeys {
  public static final DataKey<Project> PROJECT = DataKey.create("project");
  public static final DataKey<VirtualFile> VIRTUAL_FILE = DataKey.create("virtualFile");
  public static final DataKey<VirtualFile[]> VIRTUAL_FILE_ARRAY = DataKey.create("virtualFileArray");
  public static final DataKey<PsiFile> PSI_FILE = DataKey.create("psi.File");
  public static final DataKey<com.intellij.lang.Language> LANGUAGE = DataKey.create("Language");
  public static final DataKey<com.intellij.openapi.editor.Editor> EDITOR = DataKey.create("editor");
  public static final DataKey<com.intellij.pom.Navigatable> NAVIGATABLE = DataKey.create("Navigatable");
  /**
   * Named Navigatable_Array, unlike PlatformDataKeys.NAVIGATABLE_ARRAY; in the platform they are
   * one key, but here their data does not mix.
   */
  public static final DataKey<com.intellij.pom.Navigatable[]> NAVIGATABLE_ARRAY = DataKey.create("Navigatable_Array");
}
