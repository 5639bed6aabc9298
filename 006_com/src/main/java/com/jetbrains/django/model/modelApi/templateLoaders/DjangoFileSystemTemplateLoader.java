/*
 * Holds the template folders that Django's filesystem loader searches. A loader built with a
 * folder collection always answers with a copy of that collection. The shared INSTANCE has none,
 * so it reads the old-style template directory paths from the module's settings and resolves them
 * on each call. Paths are resolved against the file system of the Django project directory.
 */
package com.jetbrains.django.model.modelApi.templateLoaders;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.django.model.modelApi.DjangoModelApi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loader that checks TEMPLATE_DIR dirs or dirs used in new style <code>Django</code> sections.
 */
public final class DjangoFileSystemTemplateLoader extends DjangoTemplateLoader {

  /**
   * Stub if no templates are forced
   */
  static final DjangoTemplateLoader INSTANCE = new DjangoFileSystemTemplateLoader(null);

  /**
   * Null means the folders come from settings; non-null holds the folders fixed at construction.
   */
  @Nullable
  private final List<VirtualFile> myForcesDirectories;

  DjangoFileSystemTemplateLoader(@Nullable Collection<VirtualFile> forcedDirectories) {
    super("django.template.loaders.filesystem.Loader");
    // The collection is copied, so later changes to the caller's collection do not affect this
    // loader.
    myForcesDirectories = (forcedDirectories != null) ? new ArrayList<>(forcedDirectories) : null;
  }

  @NotNull
  @Override
  public List<VirtualFile> getTemplateFolders(@NotNull final DjangoModelApi djangoModelApi) {
    // A forced list is returned read-only, so callers cannot change the loader's stored folders.
    if (myForcesDirectories != null) {
      return Collections.unmodifiableList(myForcesDirectories);
    }

    List<String> templateDirs = DjangoSettingsPy.getOldTemplateDirs(djangoModelApi.getDjangoModule());
    List<VirtualFile> result = new ArrayList<>();

    // Paths are resolved on the project directory's file system, so paths it cannot find are
    // silently dropped.
    final VirtualFileSystem fileSystem = djangoModelApi.getDjangoProjectDirectory().getVirtualFile().getFileSystem();
    for (String path : templateDirs) {
      if (path == null) continue; //TODO: How we can get NPE here?
      final VirtualFile dir = fileSystem.findFileByPath(path);
      if (dir != null) {
        result.add(dir);
      }
    }
    return result;
  }
}
