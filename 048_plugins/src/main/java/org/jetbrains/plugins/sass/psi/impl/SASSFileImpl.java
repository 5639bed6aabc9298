/*
 * Backs a SASS file in the PSI tree, binding it to the SASS language and file type and naming it
 * in debug text.
 */
package org.jetbrains.plugins.sass.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.SASSFileType;
import org.jetbrains.plugins.sass.SASSLanguage;
import org.jetbrains.plugins.sass.psi.SASSFile;

public class SASSFileImpl extends PsiFileBase implements SASSFile {

  public SASSFileImpl(FileViewProvider viewProvider) {
    super(viewProvider, SASSLanguage.INSTANCE);
  }

  @NotNull
  public FileType getFileType() {
    return SASSFileType.SASS;
  }

  /**
   * Puts a fixed prefix before the file name, so a file named a.sass gives "SASS File:a.sass".
   */
  public String toString() {
    return "SASS File:" + getName();
  }
}
