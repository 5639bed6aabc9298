// Stand-in for the IDE host: the quick documentation popup.
package com.intellij.codeInsight.documentation;

import com.intellij.openapi.util.Key;
import com.intellij.psi.SmartPsiElementPointer;

public class DocumentationManager {
  public static final Key<SmartPsiElementPointer> ORIGINAL_ELEMENT_KEY = Key.create("Original element");
}
