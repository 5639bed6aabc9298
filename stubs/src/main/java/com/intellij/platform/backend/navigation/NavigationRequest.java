// Stand-in for the IDE host: a request to go somewhere.
package com.intellij.platform.backend.navigation;

public interface NavigationRequest {
}
