// Stand-in for the IDE host: a user's session in the application.
package com.intellij.openapi.client;

public interface ClientAppSession extends ClientSession {
}
