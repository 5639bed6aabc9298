// Stand-in for the IDE host (the Python plug-in): Python's well-known names.
package com.jetbrains.python;

import java.util.Set;

public class PyNames {
  /** The collections ABCs (none known to the stand-in). */
  public static final Set<String> BuiltinInterfaces = Set.of();
}
