// Stand-in for the IDE host: an element whose references come only from the registered reference contributors.
package com.intellij.psi;

public interface ContributedReferenceHost extends PsiElement {
}
