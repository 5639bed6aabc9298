package com.intellij.psi.css.impl.util.references;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.CssClass;
import com.intellij.psi.css.CssIdSelector;

/**
 * The name of a class or id selector. A selector in a style sheet defines the name, so it resolves to its own
 * selector; it refers to every selector of the same kind with the same name (compared as the file type says).
 */
public class CssClassOrIdReference extends PsiReferenceBase<PsiElement> implements CssReference {
  private final boolean myCaseSensitive;

  public CssClassOrIdReference(PsiElement element, boolean caseSensitive) {
    super(element);
    myCaseSensitive = caseSensitive;
  }

  public PsiElement resolve() {
    return myElement.getParent();
  }

  public boolean isReferenceTo(PsiElement element) {
    final PsiElement selector = myElement.getParent();
    final String name;
    if (element instanceof CssClass && selector instanceof CssClass) {
      name = ((CssClass)element).getName();
    } else if (element instanceof CssIdSelector && selector instanceof CssIdSelector) {
      name = ((CssIdSelector)element).getName();
    } else {
      return false;
    }
    final String text = myElement.getText();
    return name != null && (myCaseSensitive ? name.equals(text) : name.equalsIgnoreCase(text));
  }

  public Object[] getVariants() {
    return new Object[0];
  }

  public String getUnresolvedMessage() {
    return CssBundle.message("invalid.css.selector", myElement.getText());
  }
}
