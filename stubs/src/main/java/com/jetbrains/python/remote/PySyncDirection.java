// Stand-in for the IDE host (the Python plug-in): which way a project is synced with a remote interpreter's machine.
package com.jetbrains.python.remote;

public enum PySyncDirection {
  LOCAL_TO_REMOTE, REMOTE_TO_LOCAL
}
