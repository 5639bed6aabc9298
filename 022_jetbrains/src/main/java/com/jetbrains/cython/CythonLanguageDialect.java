/*
 * Defines the Cython language as a dialect based on Python, holds its stub file element type, and
 * tells whether a PSI element lies in a Cython file.
 */
package com.jetbrains.cython;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IStubFileElementType;
import com.jetbrains.cython.psi.elementTypes.CythonFileElementType;
import com.jetbrains.python.PythonLanguage;

import org.jetbrains.annotations.Nullable;

public class CythonLanguageDialect extends Language {
  private IStubFileElementType myFileElementType;

  public CythonLanguageDialect() {
    // Registers the id Cython with Python as the base language and no MIME types; the file element
    // type is created after super returns because it is given this instance.
    super(PythonLanguage.getInstance(), "Cython", new String[0]);
    myFileElementType = new CythonFileElementType(this);
  }

  public static CythonLanguageDialect getInstance() {
    return (CythonLanguageDialect)CythonFileType.INSTANCE.getLanguage();
  }

  public IStubFileElementType getFileElementType() {
    return myFileElementType;
  }

  public static boolean isInsideCythonFile(@Nullable final PsiElement foothold) {
    if (foothold == null || !foothold.isValid()) {
      return false;
    }
    PsiFile file = foothold.getContainingFile();
    if (file != null) {
      return file.getLanguage() instanceof CythonLanguageDialect;
    }
    return false;
  }

}
