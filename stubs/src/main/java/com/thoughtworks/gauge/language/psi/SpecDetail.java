// Stand-in for the Gauge plug-in of the IDE: the heading part of a specification.
package com.thoughtworks.gauge.language.psi;

import com.intellij.psi.PsiElement;

public interface SpecDetail extends PsiElement {
}
