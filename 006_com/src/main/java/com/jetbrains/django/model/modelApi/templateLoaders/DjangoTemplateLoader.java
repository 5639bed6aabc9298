/*
 * Base type for template loaders: each loader carries at least one old-style loader name and
 * computes its own template folders for a model.
 */
package com.jetbrains.django.model.modelApi.templateLoaders;

import com.google.common.base.Preconditions;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.django.model.modelApi.DjangoModelApi;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for Django template loaders
 */
public abstract class DjangoTemplateLoader {

  @NotNull
  private final String[] myOldPre18LoaderNames;

  /**
   * Creates loader
   *
   * @param oldLoaderNames old style (<code>Pre1.8</code>) loader names
   */
  protected DjangoTemplateLoader(@NotNull final String... oldLoaderNames) {
    // An empty name list fails here, so every loader can be matched by at least one settings name.
    Preconditions.checkArgument(oldLoaderNames.length > 0, "Provide at least one name!");
    // The array is cloned so varargs callers cannot change the stored names afterwards.
    myOldPre18LoaderNames = oldLoaderNames.clone();
  }

  @NotNull
  final List<String> getOldPre18LoaderNames() {
    // Arrays.asList gives a fixed-size view that is only used for contains lookups.
    return Arrays.asList(myOldPre18LoaderNames);
  }

  @NotNull
  public abstract List<VirtualFile> getTemplateFolders(@NotNull final DjangoModelApi djangoModelApi);
}
