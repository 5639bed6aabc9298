// Stand-in for the IDE host: the element type of a stub-based PSI element.
package com.intellij.psi.stubs;

public abstract class IStubElementType extends com.intellij.psi.tree.IElementType {
  protected IStubElementType(String debugName, com.intellij.lang.Language language) {
    super(debugName, language);
  }
}
