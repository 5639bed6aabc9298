package com.jetbrains.django.model.modelApi.templates;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The keys of an engine dict of the Django TEMPLATES setting, by the names written in settings.
 */
enum DjangoTemplateEngineKey {
  BACKEND, DIRS, APP_DIRS, OPTIONS, NAME;

  /** The key written as that name ("APP_DIRS"), or null for any other name. */
  @Nullable
  static DjangoTemplateEngineKey fromString(@NotNull String name) {
    return Arrays.stream(values()).filter(key -> key.name().equals(name)).findFirst().orElse(null);
  }

  @NotNull
  static Set<String> names() {
    return Arrays.stream(values()).map(Enum::name).collect(Collectors.toSet());
  }
}
