// Stand-in for the IDE host: creates a file in a directory from a template (the template engine is not here).
package com.intellij.ide.fileTemplates;

import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;

import java.util.Properties;

public class FileTemplateUtil {
  public static PsiElement createFromTemplate(FileTemplate template, String fileName, Properties props, PsiDirectory directory)
    throws Exception {
    return null;
  }
}
