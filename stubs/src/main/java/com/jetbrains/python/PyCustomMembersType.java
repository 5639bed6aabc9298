// Stand-in for the IDE host (the Python plug-in): a class type with members added to it.
package com.jetbrains.python;

import com.jetbrains.python.codeInsight.PyCustomMember;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.types.PyClassType;

import java.util.List;

public class PyCustomMembersType implements PyClassType {
  private final PyClassType myType;
  private final List<PyCustomMember> myMembers;

  public PyCustomMembersType(PyClassType type, PyCustomMember... members) {
    myType = type;
    myMembers = List.of(members);
  }

  public List<PyCustomMember> getMembers() { return myMembers; }
  @Override public PyClass getPyClass() { return myType == null ? null : myType.getPyClass(); }
  @Override public boolean isDefinition() { return myType != null && myType.isDefinition(); }
  @Override public String getName() { return myType == null ? null : myType.getName(); }
}
