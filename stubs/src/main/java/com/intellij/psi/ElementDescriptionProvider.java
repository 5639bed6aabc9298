// Stand-in for the IDE host: describes elements for a location (extension com.intellij.elementDescriptionProvider).
package com.intellij.psi;

public interface ElementDescriptionProvider {
  String getElementDescription(PsiElement element, ElementDescriptionLocation location);
}
