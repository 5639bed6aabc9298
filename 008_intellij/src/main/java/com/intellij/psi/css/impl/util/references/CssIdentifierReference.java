package com.intellij.psi.css.impl.util.references;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.css.impl.util.table.CssDescriptorsUtil;
import com.intellij.psi.css.impl.util.table.CssElementDescriptorFactory;

/**
 * A property name, a value identifier or a function name. A property name resolves to its declaration when the
 * tables know the property; a value identifier to its term when a table lists it as a value or its property is
 * unknown (that is the unknown-property inspection's to report); any other token to the element that holds it.
 */
public class CssIdentifierReference extends PsiReferenceBase<PsiElement> implements CssReference {
  public CssIdentifierReference(PsiElement element) {
    super(element);
  }

  public PsiElement resolve() {
    final PsiElement parent = myElement.getParent();
    if (isPropertyName()) {
      return CssDescriptorsUtil.getPropertyDescriptor(myElement.getText(), myElement) != null ? parent : null;
    }
    if (CssUtil.isIdent(myElement)) {
      final CssDeclaration declaration = CssUtil.getDeclaration(myElement);
      if (declaration == null || declaration.getDescriptor() == null) return parent;
      return CssElementDescriptorFactory.getPropertyValues().contains(myElement.getText().toLowerCase()) ? parent : null;
    }
    return parent;
  }

  public Object[] getVariants() {
    return isPropertyName() ? CssElementDescriptorFactory.getPropertyNamesAsArray() : new Object[0];
  }

  public String getUnresolvedMessage() {
    return isPropertyName()
           ? CssBundle.message("css.inspections.unknown.property.message", myElement.getText())
           : CssBundle.message("invalid.css.property.value.message");
  }

  /** A property name outside the standard tables: one written with a leading '-' or '_'. */
  public boolean isNonStandardPropertyReference() {
    final String text = myElement.getText();
    return isPropertyName() && (text.startsWith("-") || text.startsWith("_"));
  }

  private boolean isPropertyName() {
    return CssUtil.isCssDeclaration(myElement);
  }
}
