package com.intellij.navigation;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiFile;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Adds the files related to a file (stylesheets of a page, imports of a stylesheet) for navigation.
 */
public interface RelatedFilesContributor {
  ExtensionPointName<RelatedFilesContributor> EP_NAME = ExtensionPointName.create("com.intellij.relatedFilesContributor");

  void fillRelatedFiles(@NotNull PsiFile file, @NotNull Set<PsiFile> resultSet);

  boolean isAvailable(@NotNull PsiFile file);
}
