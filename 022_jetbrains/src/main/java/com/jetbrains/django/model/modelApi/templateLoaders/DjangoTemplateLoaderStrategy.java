/*
 * Picks the template loaders that apply to a project by matching the loader names in its Django
 * settings against a fixed table of two loaders. When nothing is configured, the whole table is
 * used.
 */
package com.jetbrains.django.model.modelApi.templateLoaders;

import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.django.model.modelApi.DjangoModelApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class DjangoTemplateLoaderStrategy {
    private static final DjangoTemplateLoader[] LOADERS = {
            DjangoFileSystemTemplateLoader.INSTANCE,
            DjangoAppTemplateLoader.INSTANCE
    };

    private static final DjangoTemplateLoader[] DEFAULT_LOADERS = LOADERS;

    private DjangoTemplateLoaderStrategy() {
        // Don't instantiate this
    }

    @NotNull
    public static List<DjangoTemplateLoader> getLoaders(@NotNull DjangoModelApi djangoModelApi) {
        final List<String> configuredLoaders = DjangoSettingsPy.getTemplateLoaders(djangoModelApi.getDjangoModule());
        // With no configured loaders, the filesystem loader comes before the app loader.
        if (configuredLoaders.isEmpty()) {
            return Arrays.asList(DEFAULT_LOADERS);
        }
        final List<DjangoTemplateLoader> result = new ArrayList<DjangoTemplateLoader>();
        // The result follows the settings order, not the table order: app-directories Loader then
        // filesystem Loader yields app, then filesystem. Unknown names add nothing, and a loader
        // is added once for each configured name it matches.
        for (String loaderName : configuredLoaders) {
            for (DjangoTemplateLoader loader : LOADERS) {
                if (loader.getLoaderNames().contains(loaderName)) {
                    result.add(loader);
                }
            }
        }
        return result;
    }
}
