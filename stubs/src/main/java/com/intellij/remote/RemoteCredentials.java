// Stand-in for the IDE host: where a remote interpreter is reached over SSH.
package com.intellij.remote;

public interface RemoteCredentials {
}
