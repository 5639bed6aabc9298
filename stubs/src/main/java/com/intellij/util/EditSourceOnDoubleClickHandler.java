// Stand-in for the IDE host: opens the selection's source on a double click (no editor here).
package com.intellij.util;

import javax.swing.JTree;

public final class EditSourceOnDoubleClickHandler {
  public static void install(JTree tree) {
  }
}
