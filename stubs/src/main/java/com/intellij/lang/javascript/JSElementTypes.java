// Stand-in for the JavaScript plug-in: its syntax element types.
package com.intellij.lang.javascript;

import com.intellij.psi.tree.IElementType;

public interface JSElementTypes {
  IElementType ARRAY_LITERAL_EXPRESSION = new IElementType("ARRAY_LITERAL_EXPRESSION", JavascriptLanguage.INSTANCE);
}
