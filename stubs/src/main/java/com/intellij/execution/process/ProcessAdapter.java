// Stand-in for the IDE host: a process listener that hears nothing unless overridden.
package com.intellij.execution.process;

public abstract class ProcessAdapter implements ProcessListener {
}
