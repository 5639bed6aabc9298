// Stand-in for the IDE host: a guard of the remote-collaboration plug-in's flows.
package com.jetbrains.rd.platform.codeWithMe.guard;

public class FlowGuard {
}
