// Stand-in for the IDE host: whether this process is a monolith, a frontend or a backend.
package com.intellij.platform.ide.productMode;

public enum IdeProductMode {
  MONOLITH, FRONTEND, BACKEND;

  /** As launched: the intellij.platform.product.mode property (monolith, frontend or backend); a monolith by default. */
  public static IdeProductMode getInstance() {
    String mode = System.getProperty("intellij.platform.product.mode", "monolith");
    return switch (mode) {
      case "frontend" -> FRONTEND;
      case "backend" -> BACKEND;
      default -> MONOLITH;
    };
  }

  public static boolean isMonolith() {
    return getInstance() == MONOLITH;
  }

  public static boolean isFrontend() {
    return getInstance() == FRONTEND;
  }

  public static boolean isBackend() {
    return getInstance() == BACKEND;
  }
}
