// Stand-in for the IDE host (the Python plug-in): a requirement on a package's name and version.
package com.jetbrains.python.packaging;

import java.util.Collection;

public interface PyRequirement {
  String getName();

  /** The first package that satisfies this requirement, else null. */
  PyPackage match(Collection<? extends PyPackage> packages);
}
