// Stand-in for the IDE host (the Python plug-in): one name of an import statement in a parsed syntax tree.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.PyImportElement;
import com.jetbrains.python.psi.stubs.PyImportElementStub;

public class PyImportElementImpl extends PyElementImpl implements PyImportElement {
  public PyImportElementImpl(ASTNode node) {
    super(node);
  }

  public PyImportElementImpl(PyImportElementStub stub, IStubElementType nodeType) {
    super(null);
  }

  /** The dotted name imported: the text of the first child, "x.y" in "import x.y as z". */
  @Override
  public QualifiedName getImportedQName() {
    PsiElement name = getFirstChild();
    return name == null ? null : QualifiedName.fromDottedString(name.getText().trim());
  }
}
