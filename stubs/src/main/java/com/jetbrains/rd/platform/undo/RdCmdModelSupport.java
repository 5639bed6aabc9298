// Stand-in for the IDE host (split-mode undo): turns the protocol's command start/finish items into the host's command events.
package com.jetbrains.rd.platform.undo;

import com.intellij.openapi.command.impl.CmdEvent;

public interface RdCmdModelSupport {
  CmdEvent getCmdEvent(Object cmdDescriptor);
}
