/*
 * Element type for Cython class declarations, reusing Python's class stub handling and producing
 * CythonClass PSI.
 */
package com.jetbrains.cython.psi.elementTypes;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.jetbrains.cython.psi.CythonClass;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.impl.stubs.PyClassElementType;
import com.jetbrains.python.psi.stubs.PyClassStub;

import org.jetbrains.annotations.NotNull;

/**
 * CythonClass element type.
 * Simply add Cython-specific language hooks.
 */
public class CythonClassElementType extends PyClassElementType {
  public CythonClassElementType() {
    super("CYTHON_CLASS_DECLARATION");
  }

  @Override
  public PsiElement createElement(@NotNull final ASTNode node) {
    // Same PSI class for both parsed nodes and stub-loaded elements, so Cython class behaviour
    // holds whichever path built the element.
    return new CythonClass(node);
  }

  @Override
  public PyClass createPsi(final PyClassStub stub) {
    return new CythonClass(stub);
  }

  @Override
  protected IStubElementType getStubElementType() {
    // Points at the CLASS_DECLARATION constant so stubs use the single shared instance.
    return CythonElementTypes.CLASS_DECLARATION;
  }
}
