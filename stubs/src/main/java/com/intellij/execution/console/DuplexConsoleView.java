// Stand-in for the IDE host: two consoles shown in one place, one of them the primary.
package com.intellij.execution.console;

import com.intellij.execution.ui.ConsoleView;

public interface DuplexConsoleView extends ConsoleView {
  ConsoleView getPrimaryConsoleView();

  ConsoleView getSecondaryConsoleView();
}
