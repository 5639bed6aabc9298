// Stand-in for the Gauge plug-in of the IDE: a step of a scenario.
package com.thoughtworks.gauge.language.psi;

import com.intellij.psi.PsiElement;

public interface SpecStep extends PsiElement {
}
