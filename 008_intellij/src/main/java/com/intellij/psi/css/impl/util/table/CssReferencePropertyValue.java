package com.intellij.psi.css.impl.util.table;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssPropertyValue;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A value that stands for the values of another property (its ref name), as a shorthand's parts do.
 */
public class CssReferencePropertyValue extends CssPropertyValueImpl {
  public CssReferencePropertyValue() {
    super(Type.DEFAULT);
  }

  /** The value tree of the referred property; null while the tables load or when there is none. */
  @Nullable
  private CssPropertyValue getReferencedValue() {
    String refName = getRefName();
    if (refName == null) return null;
    CssPropertyDescriptorImpl descriptor = CssElementDescriptorFactory.getDescriptor(refName);
    return descriptor == null ? null : descriptor.getValue();
  }

  @Override
  public boolean isValueBelongs(@Nullable PsiElement element) {
    CssPropertyValue value = getReferencedValue();
    return value != null && value.isValueBelongs(element);
  }

  @Override
  @NotNull
  public List<? extends CssPropertyValue> getVariants(@NotNull CssCompletionContext context) {
    CssPropertyValue value = getReferencedValue();
    if (value == null) return Collections.emptyList();
    return value.getVariants(context);
  }
}
