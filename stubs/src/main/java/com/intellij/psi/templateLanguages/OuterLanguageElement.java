// Stand-in for the IDE host: a piece of a template file that belongs to the template language, in the data language's tree.
package com.intellij.psi.templateLanguages;

import com.intellij.psi.PsiElement;

public interface OuterLanguageElement extends PsiElement {
}
