// Stand-in for the Velocity plug-in of the IDE: adds global variables to Velocity templates (extension
// com.intellij.velocity.globalVariableProvider).
package com.intellij.velocity;

import com.intellij.velocity.psi.VtlVariable;
import com.intellij.velocity.psi.files.VtlFile;

import java.util.Collection;

public abstract class VtlGlobalVariableProvider {
  public abstract Collection<VtlVariable> getGlobalVariables(VtlFile file);
}
