// Stand-in for the IDE host: a request to go somewhere.
package com.intellij.navigation;

public interface NavigationRequest extends com.intellij.platform.backend.navigation.NavigationRequest {
}
