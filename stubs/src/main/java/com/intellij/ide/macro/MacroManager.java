// Stand-in for the IDE host: expands macros in strings; no macros are registered here, so strings come back as given.
package com.intellij.ide.macro;

import com.intellij.openapi.actionSystem.DataContext;

public class MacroManager {
  private static final MacroManager INSTANCE = new MacroManager();

  public static MacroManager getInstance() {
    return INSTANCE;
  }

  public String expandMacrosInString(String str, boolean firstQueueExpand, DataContext dataContext) throws Macro.ExecutionCancelledException {
    return str;
  }
}
