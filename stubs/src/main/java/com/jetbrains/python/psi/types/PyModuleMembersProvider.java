// Stand-in for the IDE host (the Python plug-in): an extension that adds members to a module (the members it gives for the
// module's qualified name).
package com.jetbrains.python.psi.types;

import com.jetbrains.python.codeInsight.PyCustomMember;
import com.jetbrains.python.psi.PyFile;

import java.util.Collection;

public abstract class PyModuleMembersProvider {
  public static final com.intellij.openapi.extensions.ExtensionPointName<PyModuleMembersProvider> EP_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("Pythonid.pyModuleMembersProvider");

  protected abstract Collection<PyCustomMember> getMembersByQName(PyFile module, String qName);
}
