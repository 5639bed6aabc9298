// Stand-in for the IDE host: the remote-collaboration plug-in's mark of its own actions.
package com.jetbrains.rd.platform.codeWithMe.actions;

public interface CWMBaseAction {
}
