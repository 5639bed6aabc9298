package com.intellij.psi.css.impl.util.table;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssElementDescriptorProvider;
import com.intellij.psi.css.CssPropertyDescriptor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the descriptor provider that serves an element's style sheet and asks it for descriptors.
 */
public class CssDescriptorsUtil {
  private CssDescriptorsUtil() {
  }

  /** The first registered provider that serves the context; with no context, the first one. */
  @Nullable
  public static CssElementDescriptorProvider findDescriptorProvider(@Nullable PsiElement context) {
    for (CssElementDescriptorProvider provider : CssElementDescriptorProvider.EP_NAME.getExtensionList()) {
      if (context == null || provider.isMyContext(context)) {
        return provider;
      }
    }
    return null;
  }

  @Nullable
  public static CssPropertyDescriptor getPropertyDescriptor(@Nullable String propertyName, @Nullable PsiElement context) {
    if (propertyName == null) return null;
    CssElementDescriptorProvider provider = findDescriptorProvider(context);
    return provider == null ? null : provider.getPropertyDescriptor(propertyName, context);
  }

  /** The declaration's property name as its descriptor spells it (lower case when it has none). */
  @Nullable
  public static String getCannonicalPropertyName(@NotNull CssDeclaration declaration) {
    String name = declaration.getPropertyName();
    if (name == null) return null;
    CssPropertyDescriptor descriptor = declaration.getDescriptor();
    return descriptor != null ? descriptor.toCannonicalName(name) : name.toLowerCase();
  }

  public static boolean isPossibleSelector(@NotNull String selector, @NotNull PsiElement context) {
    CssElementDescriptorProvider provider = findDescriptorProvider(context);
    return provider == null || provider.isPossibleSelector(selector, context);
  }
}
