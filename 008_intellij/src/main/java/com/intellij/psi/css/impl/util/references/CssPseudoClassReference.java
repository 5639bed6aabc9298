package com.intellij.psi.css.impl.util.references;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.impl.util.table.CssElementDescriptorFactory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The name of a pseudo-class or pseudo-element: resolves to it when CSS defines the name or a vendor prefix
 * marks it.
 */
public class CssPseudoClassReference extends PsiReferenceBase<PsiElement> implements CssReference {
  /** The pseudo-classes and pseudo-elements of CSS 2.1 and the CSS 3 selectors. */
  private static final Set<String> NAMES = new HashSet<String>(Arrays.asList(
    "link", "visited", "hover", "active", "focus", "first-child", "lang", "first-line", "first-letter", "before", "after",
    "root", "nth-child", "nth-last-child", "nth-of-type", "nth-last-of-type", "last-child", "first-of-type",
    "last-of-type", "only-child", "only-of-type", "empty", "target", "enabled", "disabled", "checked", "not",
    "selection"));

  public CssPseudoClassReference(PsiElement element) {
    super(element);
  }

  public PsiElement resolve() {
    String name = myElement.getText();
    while (name.startsWith(":")) name = name.substring(1);
    final int paren = name.indexOf('(');
    if (paren >= 0) name = name.substring(0, paren);
    return NAMES.contains(name.toLowerCase()) || CssElementDescriptorFactory.isVendorSpecificElement(name) ? myElement.getParent() : null;
  }

  public Object[] getVariants() {
    return NAMES.toArray();
  }

  public String getUnresolvedMessage() {
    return CssBundle.message("css.unknown.pseudo.class", myElement.getText());
  }
}
