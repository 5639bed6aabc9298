// Stand-in for the Velocity plug-in of the IDE: a variable of a Velocity template.
package com.intellij.velocity.psi;

public interface VtlVariable {
  String getName();
}
