// Stand-in for the IDE host (the Python plug-in): what a sync check may do (only check, or create what is missing).
package com.jetbrains.python.remote;

public interface PySyncCheckStrategy {
}
