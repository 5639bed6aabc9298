// Stand-in for the IDE host: a macro of tool and run settings ($FilePath$ and the like).
package com.intellij.ide.macro;

public abstract class Macro {
  public static class ExecutionCancelledException extends Exception {
  }
}
