// Stand-in for the IDE host (the Python plug-in): an installed Python package.
package com.jetbrains.python.packaging;

public class PyPackage extends com.intellij.webcore.packaging.InstalledPackage {
  private final String myName;
  private final String myVersion;

  public PyPackage(String name, String version) {
    super(name, version);
    myName = name;
    myVersion = version;
  }

  public String getName() { return myName; }
  public String getVersion() { return myVersion; }

  /** Whether this package is the requirement's and its version satisfies the requirement's relation. */
  public boolean matches(PyRequirement requirement) {
    return requirement.match(java.util.List.of(this)) != null;
  }

  @Override
  public String toString() {
    return myName + " " + myVersion;
  }
}
