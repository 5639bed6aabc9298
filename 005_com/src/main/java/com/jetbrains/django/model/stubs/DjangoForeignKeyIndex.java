package com.jetbrains.django.model.stubs;

import com.intellij.psi.stubs.StubIndexKey;
import com.jetbrains.python.psi.PyTargetExpression;

/**
 * Index of class attributes assigned a ForeignKey, OneToOneField or ManyToManyField call, keyed by the short
 * name of the model the relation points to.
 */
public class DjangoForeignKeyIndex {
  public static final StubIndexKey<String, PyTargetExpression> KEY = StubIndexKey.createIndexKey("Py.django.foreignKey");
}
