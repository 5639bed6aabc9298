// Stand-in for the Gauge plug-in of the IDE: the tags line of a specification or scenario.
package com.thoughtworks.gauge.language.psi;

import com.intellij.psi.PsiElement;

public interface SpecTags extends PsiElement {
}
