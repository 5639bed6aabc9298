package com.jetbrains.mako.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.jetbrains.mako.MakoFileType;
import com.jetbrains.mako.MakoLanguage;

import org.jetbrains.annotations.NotNull;

/**
 * A Mako template's own tree (the template data, HTML or XML, is another file of the same view).
 */
public class MakoFile extends PsiFileBase {
  public MakoFile(@NotNull FileViewProvider viewProvider) {
    super(viewProvider, MakoLanguage.INSTANCE);
  }

  @NotNull
  public FileType getFileType() {
    return MakoFileType.INSTANCE;
  }

  @Override
  public String toString() {
    return "MakoFile:" + getName();
  }
}
