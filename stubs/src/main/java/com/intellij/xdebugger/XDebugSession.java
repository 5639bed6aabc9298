// Stand-in for the IDE host: a debug session.
package com.intellij.xdebugger;

public interface XDebugSession {
}
