// Stand-in for the IDE host (the Python plug-in): a suite node of a parsed syntax tree.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyStatementList;

public class PyStatementListImpl extends PyElementImpl implements PyStatementList {
  public PyStatementListImpl(ASTNode node) {
    super(node);
  }
}
