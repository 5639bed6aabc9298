/*
 * Decides whether a Python class is a datastore model by comparing the qualified name of the
 * class, then of each ancestor, with the db.Model name. getInstance makes a new manager on every
 * call.
 */
package com.jetbrains.appengine.model;

import com.intellij.openapi.module.Module;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyClassRef;

import org.jetbrains.annotations.NotNull;

/**
 * The datastore models of a module: classes that are or descend from App Engine's db.Model.
 */
public class ModelManager {
  private static final String MODEL_CLASS_QNAME = "google.appengine.ext.db.Model";

  private final Module myModule;

  private ModelManager(Module module) {
    myModule = module;
  }

  public static ModelManager getInstance(@NotNull Module module) {
    return new ModelManager(module);
  }

  public boolean isModel(@NotNull PyClass pyClass) {
    // db.Model itself counts as a model, so the base class matches before any ancestor is
    // examined.
    if (MODEL_CLASS_QNAME.equals(pyClass.getQualifiedName())) return true;
    // The first matching ancestor ends the walk; a class with no matching ancestor, or with no
    // ancestors, gives false.
    for (PyClassRef ancestor : pyClass.iterateAncestors()) {
      if (MODEL_CLASS_QNAME.equals(ancestor.getQualifiedName())) return true;
    }
    return false;
  }
}
