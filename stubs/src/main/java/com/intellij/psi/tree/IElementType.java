// Stand-in for the IDE host: the type of a token or of a syntax tree node.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

public class IElementType {
  private static short ourCount;
  private final String myDebugName;
  private final Language myLanguage;
  private final short myIndex;

  public IElementType(String debugName, Language language) {
    myDebugName = debugName;
    myLanguage = language == null ? Language.ANY : language;
    synchronized (IElementType.class) {
      myIndex = ourCount++;
    }
  }

  public Language getLanguage() {
    return myLanguage;
  }

  public short getIndex() {
    return myIndex;
  }

  public String getDebugName() {
    return myDebugName;
  }

  @Override
  public String toString() {
    return myDebugName;
  }
}
