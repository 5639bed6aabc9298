// Stand-in for the IDE host (the Python plug-in): Python's well-known names.
package com.jetbrains.python;

import java.util.Set;

public class PyNames {
  /** The collections ABCs (none known to the stand-in). */
  public static final Set<String> BuiltinInterfaces = Set.of();

  public static final String INIT_DOT_PY = "__init__.py";

  public static boolean isIdentifier(String name) {
    return isIdentifierString(name);
  }

  /** Whether the text is a Python identifier. */
  public static boolean isIdentifierString(String name) {
    return name != null && name.matches("[\\p{L}_][\\p{L}\\p{N}_]*");
  }
}
