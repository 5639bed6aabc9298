// Stand-in for the Gauge plug-in of the IDE: a scenario of a specification.
package com.thoughtworks.gauge.language.psi;

import com.intellij.psi.PsiElement;

public interface SpecScenario extends PsiElement {
}
