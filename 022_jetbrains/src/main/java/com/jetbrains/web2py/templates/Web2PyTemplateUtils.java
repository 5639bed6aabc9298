/*
 * Finds the files a web2py template depends on. One method collects the Python model files of the
 * template's application, and the other resolves the files named by the template's include and
 * extend tags. Both return a new list that is empty rather than null when nothing is found. The
 * class holds no state.
 */
package com.jetbrains.web2py.templates;

import com.google.common.collect.Lists;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.web2py.Web2PyUtils;
import com.jetbrains.web2py.templates.psi.Web2PyExtendIncludeTag;
import com.jetbrains.web2py.templates.psi.Web2PyFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class Web2PyTemplateUtils {

  private Web2PyTemplateUtils() {
  }

  /**
   * Takes the application base directory from Web2PyUtils, then only the files directly inside its
   * "models" subdirectory, since getFiles does not descend into nested folders; non-Python files
   * are skipped, and a missing base or models folder gives an empty list.
   */
  public static List<PyFile> getModelFiles(@NotNull Web2PyFile file) {
    List<PyFile> result = Lists.newArrayList();
    PsiDirectory applicationBase = Web2PyUtils.getApplicationBase(file);
    if (applicationBase != null) {
      PsiDirectory models = applicationBase.findSubdirectory("models");
      if (models != null) {
        PsiFile[] files = models.getFiles();
        for (PsiFile psiFile : files) {
          if (psiFile instanceof PyFile) {
            result.add((PyFile) psiFile);
          }
        }
      }
    }
    return result;
  }

  /**
   * Keeps tag order and does not deduplicate, so a template named by two tags appears twice; tags
   * without a file name or whose reference does not resolve to a Web2PyFile are dropped.
   */
  public static List<Web2PyFile> getIncludedFiles(@NotNull Web2PyFile file) {
    List<Web2PyFile> result = Lists.newArrayList();
    List<Web2PyExtendIncludeTag> tags = file.getIncludeExtendTags();
    for (Web2PyExtendIncludeTag tag : tags) {
      String tagFile = tag.getFile();
      if (tagFile != null) {
        PsiReference[] references = tag.getReferences();
        if (references.length > 0) {
          // the last reference points at the template file itself
          PsiReference reference = references[references.length - 1];
          PsiElement resolved = reference.resolve();
          if (resolved instanceof Web2PyFile) {
            result.add((Web2PyFile) resolved);
          }
        }
      }
    }
    return result;
  }
}
