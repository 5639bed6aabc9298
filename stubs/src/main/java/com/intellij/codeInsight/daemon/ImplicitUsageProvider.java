// Stand-in for the IDE host: tells of uses that no reference shows.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

public interface ImplicitUsageProvider {
  ExtensionPointName<ImplicitUsageProvider> EP_NAME = new ExtensionPointName<>("com.intellij.implicitUsageProvider", ImplicitUsageProvider.class);

  boolean isImplicitUsage(PsiElement element);
}
