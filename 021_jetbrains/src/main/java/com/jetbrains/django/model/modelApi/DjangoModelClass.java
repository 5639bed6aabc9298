package com.jetbrains.django.model.modelApi;

import com.jetbrains.python.psi.PyClass;

import org.jetbrains.annotations.NotNull;

/**
 * A model class of a Django project (a class of a models.py that descends from Django's Model).
 */
public class DjangoModelClass {
  @NotNull
  private final PyClass myPyClass;

  DjangoModelClass(@NotNull PyClass pyClass) {
    myPyClass = pyClass;
  }

  @NotNull
  public PyClass getPyClass() {
    return myPyClass;
  }
}
