// Stand-in for the IDE host (the Django plug-in's gettext .po language): a parsed locale file.
package com.jetbrains.django.localization.psi.impl;

import com.intellij.psi.PsiFile;

import java.util.List;

public interface LocaleFile extends PsiFile {
  List<LocaleSection> getSections();
}
