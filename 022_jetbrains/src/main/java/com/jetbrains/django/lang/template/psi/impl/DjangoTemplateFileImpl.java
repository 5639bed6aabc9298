package com.jetbrains.django.lang.template.psi.impl;

import com.intellij.psi.FileViewProvider;
import com.jetbrains.django.lang.template.psi.DjangoTemplateFile;

/**
 * The Django tree of a template file.
 */
public class DjangoTemplateFileImpl extends DjangoTemplateFile {
  public DjangoTemplateFileImpl(FileViewProvider viewProvider) {
    super(viewProvider);
  }
}
