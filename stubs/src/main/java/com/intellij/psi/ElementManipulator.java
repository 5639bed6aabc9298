// Stand-in for the IDE host: rewrites the value part of an element's text.
package com.intellij.psi;

public interface ElementManipulator<T extends PsiElement> {
  T handleContentChange(T element, String newContent);
}
