package com.intellij.psi.css.impl.util.references;

import com.intellij.psi.PsiReference;

/**
 * A reference from a class or id in HTML to the CSS selectors that name it.
 */
public interface HtmlCssClassOrIdReference extends PsiReference {
}
