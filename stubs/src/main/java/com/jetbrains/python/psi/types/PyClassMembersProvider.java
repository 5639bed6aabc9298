// Stand-in for the IDE host (the Python plug-in): an extension that adds members to classes.
package com.jetbrains.python.psi.types;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.codeInsight.PyCustomMember;

import java.util.Collection;

public interface PyClassMembersProvider {
  ExtensionPointName<PyClassMembersProvider> EP_NAME = ExtensionPointName.create("Pythonid.pyClassMembersProvider");

  Collection<? extends PyCustomMember> getMembers(PyClassType clazz, PsiElement location);

  PsiElement resolveMember(PyClassType clazz, String name, PsiElement location);
}
