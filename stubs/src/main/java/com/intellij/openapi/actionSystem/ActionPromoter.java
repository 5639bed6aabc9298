// Stand-in for the IDE host: picks which of the actions bound to one shortcut run first (com.intellij.actionPromoter).
package com.intellij.openapi.actionSystem;

import java.util.List;

public interface ActionPromoter {
  /** The actions to run first, in order; empty: no preference. */
  default List<AnAction> promote(List<? extends AnAction> actions, DataContext context) {
    return List.of();
  }
}
