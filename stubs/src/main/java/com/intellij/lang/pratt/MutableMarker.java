// Stand-in for the IDE host: a PsiBuilder marker that remembers whether it was done (committed), dropped or rolled back.
package com.intellij.lang.pratt;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;

public class MutableMarker {
  private final PsiBuilder.Marker myMarker;
  private boolean myCommitted;

  public MutableMarker(PsiBuilder.Marker marker) {
    myMarker = marker;
  }

  public boolean isCommitted() {
    return myCommitted;
  }

  public void done(IElementType type) {
    myMarker.done(type);
    myCommitted = true;
  }

  public void drop() {
    myMarker.drop();
  }

  public void rollback() {
    myMarker.rollbackTo();
  }
}
