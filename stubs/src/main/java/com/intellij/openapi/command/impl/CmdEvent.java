// Stand-in for the IDE host: a command (undoable unit) started or finished by another party, e.g. a remote client.
package com.intellij.openapi.command.impl;

public interface CmdEvent {
}
