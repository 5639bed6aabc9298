package com.intellij.navigation;

import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlFile;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A contributor for XML and HTML pages: the page's related files come from doFindRelatedFiles.
 */
public abstract class RelatedToHtmlFilesContributor implements RelatedFilesContributor {
  public void fillRelatedFiles(@NotNull PsiFile file, @NotNull Set<PsiFile> resultSet) {
    doFindRelatedFiles((XmlFile)file, resultSet);
  }

  public boolean isAvailable(@NotNull PsiFile file) {
    return file instanceof XmlFile;
  }

  protected abstract void doFindRelatedFiles(@NotNull XmlFile xmlFile, @NotNull Set<PsiFile> resultSet);
}
