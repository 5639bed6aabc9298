// Stand-in for the IDE host (the debugger framework): the children of a value node.
package com.intellij.xdebugger.frame;

public class XValueChildrenList {
}
