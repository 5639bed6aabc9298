// Stand-in for the IDE host: a kind of remote server.
package com.intellij.remoteServer;

public abstract class ServerType<C> {
}
