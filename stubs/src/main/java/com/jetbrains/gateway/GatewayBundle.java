// Stand-in for the IDE host: the remote-dev launcher core's message bundle (its texts are not in the repo; keys come back).
package com.jetbrains.gateway;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class GatewayBundle {
  private static final DynamicBundle BUNDLE = new DynamicBundle(GatewayBundle.class, "messages.GatewayBundle");

  private GatewayBundle() {
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    return BUNDLE.getMessage(key, params);
  }
}
