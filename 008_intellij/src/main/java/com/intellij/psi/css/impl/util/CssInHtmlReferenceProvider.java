package com.intellij.psi.css.impl.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The references that the value of an HTML attribute holds to CSS: a subclass tells which attributes qualify and
 * reads the references out of the value's text.
 */
public abstract class CssInHtmlReferenceProvider extends PsiReferenceProvider {
  @NotNull
  public PsiReference[] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
    final PsiElement parent = element.getParent();
    if (!(element instanceof XmlAttributeValue) || !(parent instanceof XmlAttribute)) return PsiReference.EMPTY_ARRAY;
    final XmlAttribute attribute = (XmlAttribute)parent;
    if (!isSuitableAttribute(attribute.getName(), attribute)) return PsiReference.EMPTY_ARRAY;
    final String text = element.getText();
    // the value's text starts after its opening quote, if it has one
    final int offset = text.length() > 0 && (text.charAt(0) == '"' || text.charAt(0) == '\'') ? 1 : 0;
    final List<PsiReference> result = new ArrayList<PsiReference>();
    doExtractReferences(((XmlAttributeValue)element).getValue(), element, result, offset);
    return result.toArray(new PsiReference[result.size()]);
  }

  protected abstract void doExtractReferences(String text, PsiElement psiElement, List<PsiReference> result, int offset);

  protected abstract boolean isSuitableAttribute(String name, XmlAttribute attribute);
}
