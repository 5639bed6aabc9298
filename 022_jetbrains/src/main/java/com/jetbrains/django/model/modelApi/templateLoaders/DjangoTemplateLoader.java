/*
 * Base type for a template loader: it pairs the names under which the loader may appear in
 * settings with a way to list the folders it searches.
 */
package com.jetbrains.django.model.modelApi.templateLoaders;

import com.google.common.base.Preconditions;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.django.model.modelApi.DjangoModelApi;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class DjangoTemplateLoader {

    @NotNull
    private final String[] myLoaderNames;

    protected DjangoTemplateLoader(@NotNull String... loaderNames) {
        // An empty name list fails with IllegalArgumentException, and cloning keeps later writes
        // to the caller's array from changing the names.
        Preconditions.checkArgument(loaderNames.length > 0, "Provide at least one name!");
        myLoaderNames = loaderNames.clone();
    }

    @NotNull
    public List<String> getLoaderNames() {
        return Arrays.asList(myLoaderNames);
    }

    @NotNull
    public abstract List<VirtualFile> getTemplateFolders(@NotNull DjangoModelApi djangoModelApi);

}
