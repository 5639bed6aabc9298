package com.jetbrains.mako.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.mako.MakoElementTypes;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyDecoratorList;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyParameterList;
import com.jetbrains.python.psi.stubs.PyFunctionStub;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A def: "<%def name="f(a, b=1)"> ... </%def>", a function of the template.
 */
public class MakoFunction extends MakoPsiElement implements PyFunction {
  public MakoFunction(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * A def known from the stub index only; no stubs are built for templates here, so it has no tree.
   */
  public MakoFunction(@NotNull PyFunctionStub stub) {
    super(null);
  }

  @Nullable
  private ASTNode findSignaturePart(IElementType type) {
    ASTNode signature = find(getNode(), MakoElementTypes.FUNCTION_SIGNATURE);
    return signature == null ? null : signature.findChildByType(type);
  }

  /** The first node of that type under the node, the def's own content left out. */
  @Nullable
  private static ASTNode find(ASTNode node, IElementType type) {
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == type) return child;
      if (child.getElementType() == MakoElementTypes.MAKO_STATEMENT_LIST) continue;
      ASTNode found = find(child, type);
      if (found != null) return found;
    }
    return null;
  }

  @Override
  @Nullable
  public String getName() {
    ASTNode name = getNode() == null ? null : findSignaturePart(MakoElementTypes.FUNCTION_NAME);
    return name == null ? null : name.getText();
  }

  @Override
  @Nullable
  public PyParameterList getParameterList() {
    ASTNode list = getNode() == null ? null : findSignaturePart(PyElementTypes.PARAMETER_LIST);
    return list == null ? null : (PyParameterList)list.getPsi();
  }

  @Override
  public String getQualifiedName() {
    return getName();
  }

  @Override
  public PyDecoratorList getDecoratorList() {
    return null;
  }

  @Override
  public PyClass getContainingClass() {
    return null;
  }

  @Override
  public String toString() {
    return "MakoFunction";
  }
}
