/*
 * Root PSI file of a template's Chameleon tree, made by the parser definition's createFile. The
 * constructor binds it to ChameleonLanguage, and getFileType reports ChameleonFileType.
 */
package com.jetbrains.pyramid.templates.psi;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.jetbrains.pyramid.templates.ChameleonLanguage;
import com.jetbrains.pyramid.templates.file.ChameleonFileType;

import org.jetbrains.annotations.NotNull;

/**
 * A Chameleon template's own tree: its attributes, substitutions and code blocks.
 */
public class ChameleonFile extends PsiFileBase {
  public ChameleonFile(@NotNull FileViewProvider viewProvider) {
    super(viewProvider, ChameleonLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public FileType getFileType() {
    // A fixed type, not one looked up from the view provider.
    return ChameleonFileType.INSTANCE;
  }
}
