/*
 * Adds visit methods for five Mako node kinds to the Python element visitor. A subclass that
 * overrides only visitPyElement still receives Mako nodes. Overriding one of these methods handles
 * that kind on its own.
 */
package com.jetbrains.mako.validation;

import com.jetbrains.mako.psi.impl.MakoCall;
import com.jetbrains.mako.psi.impl.MakoCodeBlock;
import com.jetbrains.mako.psi.impl.MakoSubstitution;
import com.jetbrains.mako.psi.impl.MakoTagAttribute;
import com.jetbrains.mako.psi.impl.MakoTagAttributeValue;
import com.jetbrains.python.psi.PyElementVisitor;

/**
 * Visits Mako elements; each visit goes on to visitPyElement unless overridden.
 */
public class MakoElementVisitor extends PyElementVisitor {
  public void visitMakoCall(MakoCall node) {
    visitPyElement(node);
  }

  public void visitMakoCodeBlock(MakoCodeBlock node) {
    visitPyElement(node);
  }

  public void visitMakoSubstitution(MakoSubstitution node) {
    visitPyElement(node);
  }

  public void visitMakoAttribute(MakoTagAttribute node) {
    visitPyElement(node);
  }

  public void visitMakoAttributeValue(MakoTagAttributeValue node) {
    visitPyElement(node);
  }
}
