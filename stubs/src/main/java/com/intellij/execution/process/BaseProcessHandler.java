// Stand-in for the IDE host: a process handler over a running process.
package com.intellij.execution.process;

public abstract class BaseProcessHandler extends ProcessHandler {
}
