// Stand-in for the JavaScript plug-in: an element of a JavaScript file.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;

public interface JSElement extends PsiElement {
  default String getName() {
    return null;
  }

  default PsiReference getReference() {
    return null;
  }

  default SearchScope getUseScope() {
    return null;
  }
}
