// Stand-in for the IDE host: the tools an inspection profile is made of.
package com.intellij.codeInspection.ex;

import java.util.List;

public abstract class InspectionToolsSupplier {
  public abstract List<?> createTools();

  /** A fixed list of tools. */
  public static class Simple extends InspectionToolsSupplier {
    private final List<?> myTools;

    public Simple(List<?> tools) {
      myTools = tools;
    }

    @Override
    public List<?> createTools() {
      return myTools;
    }
  }
}
