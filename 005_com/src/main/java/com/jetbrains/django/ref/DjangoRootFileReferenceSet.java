/*
 * Resolves file paths in a string literal using a separator chosen from the literal's text. A
 * backslash form is used when the text contains it, otherwise '/'. Both constructors pass
 * detectShift instead of startInElement. Any parsing the superclass constructor does happens while
 * separator is still null and so uses the default separator; reparse() repeats it with the
 * detected one.
 */
package com.jetbrains.django.ref;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceProvider;
import com.jetbrains.python.PythonStringUtil;
import com.jetbrains.python.templateLanguages.TemplateFileReferenceSet;

import org.jetbrains.annotations.Nullable;

public class DjangoRootFileReferenceSet extends RootFileReferenceSet {
  private final String separator;

  public DjangoRootFileReferenceSet(String str, PsiElement element, int startInElement,
                                    PsiReferenceProvider provider, boolean caseSensitive,
                                    boolean endingSlashNotAllowed, @Nullable FileType[] fileTypes) {
    super(str, element, TemplateFileReferenceSet.detectShift(element, str), provider, caseSensitive, endingSlashNotAllowed, fileTypes);
    separator = detectSeparator(element);
    reparse();
  }

  public DjangoRootFileReferenceSet(String str, PsiElement element, int startInElement,
                                    PsiReferenceProvider provider, boolean caseSensitive) {
    super(str, element, TemplateFileReferenceSet.detectShift(element, str), provider, caseSensitive);
    separator = detectSeparator(element);
    reparse();
  }

  @Override
  public String getSeparatorString() {
    return separator == null ? super.getSeparatorString() : separator;
  }

  public static String detectSeparator(PsiElement e) {
    String sep;
    if (PythonStringUtil.isRawString(e.getText())) {
      sep = "\\\\";
    }
    else sep = "\\";
    // Non-raw text such as 'a\b.xml' contains one backslash and keeps it as the separator, while
    // 'media/data.xml' falls back to '/'.
    return e.getText().contains(sep) ? sep : "/"; // use / in cases like r'media/\'; '\mENt/data.xml'; r'media/\\media/data.xml
  }
}
