// Stand-in for the IDE host: SSH credentials of a remote SDK.
package com.intellij.remote;

public interface RemoteSdkCredentials extends RemoteCredentials {
}
