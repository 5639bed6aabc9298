// Stand-in for the IDE host: the newer name of what a parser marks the tree's nodes with (PsiBuilder's markers are its markers).
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

public interface SyntaxTreeBuilder {
  interface Marker {
    void done(IElementType type);
  }
}
