// Stand-in for the IDE host (the Python plug-in): syncs a project with a remote interpreter.
package com.jetbrains.python.remote;

public interface PyProjectSynchronizer {
}
