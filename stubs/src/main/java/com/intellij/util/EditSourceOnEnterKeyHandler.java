// Stand-in for the IDE host: opens the selection's source on Enter (no editor here).
package com.intellij.util;

import javax.swing.JTree;

public final class EditSourceOnEnterKeyHandler {
  public static void install(JTree tree) {
  }
}
