// Stand-in for the IDE host: a client of the built-in server's message channel, with user data.
package org.jetbrains.io.jsonRpc;

import com.intellij.openapi.util.UserDataHolderBase;

public abstract class Client extends UserDataHolderBase {
}
