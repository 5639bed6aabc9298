/*
 * Picks which template loaders apply to a Django module. It first reads the old-style loader names
 * from settings and maps each to a known loader instance. If that list was empty, it falls back to
 * the defaults and marks the result as a fallback. Projects failing the version check get that
 * old-style list as is. Otherwise the old-style loaders are merged with loaders derived from the
 * engine dicts, and a fallback default list is left out.
 */
package com.jetbrains.django.model.modelApi.templateLoaders;

import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.django.model.modelApi.DjangoModelApi;
import com.jetbrains.django.model.modelApi.templates.PyDjangoTemplatesEngineDict;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Returns list (strategy) for loaders required by module
 */
public final class DjangoTemplateLoaderStrategy {
  /**
   * Every loader an old-style name can match; names matching none of these are ignored.
   */
  private static final DjangoTemplateLoader[] LOADERS = {
    DjangoFileSystemTemplateLoader.INSTANCE,
    DjangoAppTemplateLoader.INSTANCE};

  /**
   * Defaults share the LOADERS array, so an empty loader setting yields the filesystem and app
   * loaders.
   */
  private static final DjangoTemplateLoader[] DEFAULT_LOADERS = LOADERS;

  private DjangoTemplateLoaderStrategy() {
  }

  @NotNull
  public static List<DjangoTemplateLoader> getLoaders(@NotNull final DjangoModelApi djangoModelApi) {
    Pair<Boolean, List<DjangoTemplateLoader>> oldPre18Style = getLoadersOldPre18Style(djangoModelApi);
    List<DjangoTemplateLoader> oldStyleLoaders = oldPre18Style.second;
    // For these projects the fallback flag is ignored and defaults are returned when no names are
    // set.
    if (!djangoModelApi.isDjangoVersionAtLeast(8)) {
      return oldStyleLoaders;
    }
    else {
      Set<DjangoTemplateLoader> result = new HashSet<>();
      // Example: no names set gives (true, defaults), so only engine-dict loaders are kept; naming
      // the filesystem loader gives (false, [it]), which is merged with them.
      final boolean oldLoadersReturnedByDefault = oldPre18Style.first;
      if (!oldLoadersReturnedByDefault) {
        result.addAll(oldStyleLoaders);
      }
      result.addAll(getLoadersNewStyle(djangoModelApi));
      // Going through a HashSet drops duplicate instances and gives no fixed order.
      return new ArrayList<>(result);
    }
  }

  /**
   * @return list of loaders for new style
   */
  @NotNull
  private static List<DjangoTemplateLoader> getLoadersNewStyle(@NotNull final DjangoModelApi djangoModelApi) {
    List<PyDjangoTemplatesEngineDict> dicts = PyDjangoTemplatesEngineDict.getDicts(djangoModelApi.getDjangoModule());
    boolean hasAppDirs = dicts.stream().anyMatch(o -> o.isAppDirs());
    // The Dirs of all engine dicts are flattened into one set, so a folder listed by two engines
    // appears once.
    Set<VirtualFile> dirs = Sets.newHashSet(Iterables.concat(dicts.stream().map(o -> o.getDirs()).collect(Collectors.toSet())));

    final List<DjangoTemplateLoader> result = new ArrayList<>();
    if (hasAppDirs) {
      result.add(DjangoAppTemplateLoader.INSTANCE);
    }
    if (!dirs.isEmpty()) {
      // A fresh loader is built with these folders, so it answers with them instead of reading the
      // old settings.
      result.add(new DjangoFileSystemTemplateLoader(dirs));
    }
    return result;
  }

  @NotNull
  private static Pair<Boolean, List<DjangoTemplateLoader>> getLoadersOldPre18Style(@NotNull final DjangoModelApi djangoModelApi) {
    final List<String> loaderNames = DjangoSettingsPy.getOldTemplateLoaders(djangoModelApi.getDjangoModule());
    if (loaderNames.isEmpty()) {
      // The true flag marks this list as a fallback rather than something the settings named.
      return Pair.create(true, Arrays.asList(DEFAULT_LOADERS));
    }
    final List<DjangoTemplateLoader> result = new ArrayList<>();
    for (final String loaderName : loaderNames) {
      for (DjangoTemplateLoader loader : LOADERS) {
        // A name listed twice adds its loader twice; the list keeps settings order.
        if (loader.getOldPre18LoaderNames().contains(loaderName)) {
          result.add(loader);
        }
      }
    }

    return Pair.create(false, result);
  }
}
