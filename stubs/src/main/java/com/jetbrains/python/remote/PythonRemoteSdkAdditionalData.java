// Stand-in for the IDE host (the Python plug-in): the older name of a remote interpreter's settings.
package com.jetbrains.python.remote;

public interface PythonRemoteSdkAdditionalData {
}
