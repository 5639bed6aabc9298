package com.jetbrains.django.model;

import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyTargetExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The options of a model given in its nested {@code class Meta}.
 */
public class DjangoMeta {
  private final PyClass myMetaClass;

  private DjangoMeta(@NotNull PyClass metaClass) {
    myMetaClass = metaClass;
  }

  /** The Meta options of the model class, when it declares a Meta class. */
  @Nullable
  public static DjangoMeta fromPyClass(@NotNull PyClass modelClass) {
    PyClass meta = modelClass.findNestedClass("Meta", false);
    return meta == null ? null : new DjangoMeta(meta);
  }

  /** Whether the class is a (model's) nested options class: a class named Meta. */
  public static boolean isMetaClass(@Nullable PyClass cls) {
    return cls != null && "Meta".equals(cls.getName());
  }

  /** Whether {@code abstract = True} is written in Meta. */
  public boolean isAbstract() {
    PyTargetExpression option = myMetaClass.findClassAttribute("abstract", false);
    PyExpression value = option == null ? null : option.findAssignedValue();
    return value != null && "True".equals(value.getText());
  }
}
