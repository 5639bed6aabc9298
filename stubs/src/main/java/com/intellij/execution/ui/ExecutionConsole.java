// Stand-in for the IDE host: the console of a run.
package com.intellij.execution.ui;

public interface ExecutionConsole {
}
