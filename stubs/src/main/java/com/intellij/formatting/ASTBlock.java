// Stand-in for the IDE host: a formatter block over a syntax tree node.
package com.intellij.formatting;

import com.intellij.lang.ASTNode;

public interface ASTBlock extends Block {
  ASTNode getNode();
}
