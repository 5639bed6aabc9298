// Stand-in for the IDE host (the Python plug-in): a list of rated resolve results.
package com.jetbrains.python.psi.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.resolve.RatedResolveResult;

import java.util.ArrayList;

public class ResolveResultList extends ArrayList<RatedResolveResult> {
  /** Adds the element with that rate (nothing for no element). */
  public boolean poke(PsiElement element, int rate) {
    if (element == null) return false;
    return add(new RatedResolveResult(rate, element));
  }
}
