// Stand-in for the IDE host (the Python plug-in): tells a remote process how to reach a local port.
package com.jetbrains.python.remote;

public interface PyRemoteSocketToLocalHostProvider {
}
