// Stand-in for the IDE host (the Python plug-in): helpers of member providers.
package com.jetbrains.python.psi.types;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.codeInsight.PyCustomMember;

import java.util.Collection;

public abstract class PyClassMembersProviderBase implements PyClassMembersProvider {
  /** What the first member of that name resolves to, in the class. */
  public static PsiElement resolveMemberByName(Collection<? extends PyCustomMember> members, PyClassType clazz, String name) {
    for (PyCustomMember member : members) {
      if (member.getName().equals(name)) return member.resolve(clazz.getPyClass());
    }
    return null;
  }
}
