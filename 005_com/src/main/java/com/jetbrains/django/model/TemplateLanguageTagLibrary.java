package com.jetbrains.django.model;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.python.psi.PyFunction;

import java.util.Collection;

/**
 * The tags and filters of a template language: its core and block tags, the inner tags of each tag, the for-loop
 * variable, and the tags and filters a template loads.
 */
public interface TemplateLanguageTagLibrary {
  Collection<String> getCoreTags();

  boolean isBlockTag(String name);

  String[] getInnerTags(String name);

  String getForLoopIterator();

  String[] getForLoopAttributes();

  Collection<String> collectLoadedTags(PsiFile file);

  Collection<Pair<String, PyFunction>> collectLoadedFilters(PsiFile file);

  PsiElement resolveTag(PsiFile file, String name);

  PsiElement resolveFilter(PsiFile file, String name);
}
