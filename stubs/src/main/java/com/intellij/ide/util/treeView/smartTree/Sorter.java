// Stand-in for the IDE host: an order of the structure view's nodes.
package com.intellij.ide.util.treeView.smartTree;

import java.util.Comparator;

public interface Sorter {
  Sorter[] EMPTY_ARRAY = new Sorter[0];

  Comparator<?> getComparator();

  String getName();

  /** By the nodes' shown names. */
  Sorter ALPHA_SORTER = new Sorter() {
    @Override
    public Comparator<?> getComparator() {
      return Comparator.comparing((TreeElement e) -> e.getPresentation() == null ? null : e.getPresentation().getPresentableText(),
                                  Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
    }

    @Override
    public String getName() {
      return "ALPHA_COMPARATOR";
    }
  };
}
