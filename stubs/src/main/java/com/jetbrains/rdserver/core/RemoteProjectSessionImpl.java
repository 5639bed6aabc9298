// Stand-in for the IDE host: a remote client's session in a project.
package com.jetbrains.rdserver.core;

import com.intellij.openapi.client.ClientProjectSession;

public abstract class RemoteProjectSessionImpl implements ClientProjectSession {
}
