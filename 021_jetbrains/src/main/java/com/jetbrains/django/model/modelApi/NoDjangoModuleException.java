package com.jetbrains.django.model.modelApi;

/**
 * Thrown when an element is in no module with the Django facet, so it has no Django project model.
 */
public class NoDjangoModuleException extends Exception {
  public NoDjangoModuleException(String message) {
    super(message);
  }
}
