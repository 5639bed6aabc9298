// Stand-in for the IDE host: the marker of exceptions that steer control flow (passed on, never logged).
package com.intellij.openapi.diagnostic;

public interface ControlFlowException {
}
