// Stand-in for the IDE host: a PSI element that references of other plug-ins may be found in.
package com.intellij.model.psi;

import com.intellij.psi.PsiElement;

public interface PsiExternalReferenceHost extends PsiElement {
}
