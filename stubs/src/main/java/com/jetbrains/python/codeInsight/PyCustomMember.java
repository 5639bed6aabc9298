// Stand-in for the IDE host (the Python plug-in): a member that a provider adds to a class: its name, its type's name, and
// the element it resolves to, given or found by a path (module or class, then classes, functions, calls, attributes).
package com.jetbrains.python.codeInsight;

import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.stubs.PyClassNameIndex;
import com.jetbrains.python.psi.types.PyType;

import java.util.ArrayList;
import java.util.List;

public class PyCustomMember {
  private final String myName;
  private final PsiElement myTarget;
  private final String myTypeName;
  private final Function<PsiElement, PyType> myTypeCallback;
  private String myModule;
  private String myClass;
  private final List<String> myPath = new ArrayList<>();
  private boolean myFunction;

  public PyCustomMember(String name) {
    this(name, null, null, null);
  }

  public PyCustomMember(String name, PsiElement target) {
    this(name, target, null, null);
  }

  public PyCustomMember(String name, PsiElement target, String typeName) {
    this(name, target, typeName, null);
  }

  public PyCustomMember(String name, String typeName, Function<PsiElement, PyType> typeCallback) {
    this(name, null, typeName, typeCallback);
  }

  private PyCustomMember(String name, PsiElement target, String typeName, Function<PsiElement, PyType> typeCallback) {
    myName = name;
    myTarget = target;
    myTypeName = typeName;
    myTypeCallback = typeCallback;
  }

  public String getName() {
    return myName;
  }

  public String getShortType() {
    return myTypeName;
  }

  public boolean isFunction() {
    return myFunction;
  }

  public PyType getType(PsiElement context) {
    return myTypeCallback == null ? null : myTypeCallback.fun(context);
  }

  public PyCustomMember resolvesTo(String moduleQName) {
    myModule = moduleQName;
    return this;
  }

  public PyCustomMember resolvesToClass(String classQName) {
    myClass = classQName;
    return this;
  }

  public PyCustomMember toClass(String name) {
    myPath.add("class " + name);
    return this;
  }

  public PyCustomMember toFunction(String name) {
    myPath.add("def " + name);
    return this;
  }

  public PyCustomMember toFunctionRecursive(String name) {
    return toFunction(name);
  }

  public PyCustomMember toCall(String name, String... arguments) {
    myPath.add("call " + name);
    return this;
  }

  public PyCustomMember toClassAttribute(String name) {
    myPath.add("attribute " + name);
    return this;
  }

  public PyCustomMember toAssignment(String target) {
    myPath.add("assignment " + target);
    return this;
  }

  public PyCustomMember asFunction() {
    myFunction = true;
    return this;
  }

  /** The given element, else the class named by resolvesToClass (or its class attribute); modules are not looked up here. */
  public PsiElement resolve(PsiElement context) {
    if (myTarget != null) return myTarget;
    if (myClass == null || context == null) return null;
    PyClass pyClass = PyClassNameIndex.findClass(myClass, context.getProject());
    if (pyClass == null || myPath.isEmpty()) return pyClass;
    // Only a path of one class attribute is followed in this stub, and any other path gives null;
    // the Python plug-in walks each step of the path.
    String step = myPath.get(0);
    return myPath.size() == 1 && step.startsWith("attribute ") ? pyClass.findClassAttribute(step.substring("attribute ".length()), true) : null;
  }
}
