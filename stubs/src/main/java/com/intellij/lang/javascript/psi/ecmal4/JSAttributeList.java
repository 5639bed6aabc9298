// Stand-in for the JavaScript plug-in: the modifiers of an ActionScript declaration.
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;

public interface JSAttributeList extends JSElement {
  enum ModifierType { DYNAMIC, OVERRIDE, NATIVE, FINAL, VIRTUAL, STATIC, INTRINSIC }

  enum AccessType { PACKAGE_LOCAL, PUBLIC, PRIVATE, PROTECTED }

  boolean hasModifier(ModifierType type);

  AccessType getAccessType();
}
