// Stand-in for the IDE host (the Python plug-in): a requirement on a package's name and version.
package com.jetbrains.python.packaging;

import java.util.Collection;

/** A class, as the older generation makes requirements with new PyRequirement(name); the newer one makes them through pyRequirement(). */
public class PyRequirement {
  private final String myName;

  /** The older form: a requirement on any version of the named package. */
  public PyRequirement(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  /** The first package that satisfies this requirement, else null. */
  public PyPackage match(Collection<? extends PyPackage> packages) {
    for (PyPackage pyPackage : packages) if (pyPackage.getName().equalsIgnoreCase(myName)) return pyPackage;
    return null;
  }
}
