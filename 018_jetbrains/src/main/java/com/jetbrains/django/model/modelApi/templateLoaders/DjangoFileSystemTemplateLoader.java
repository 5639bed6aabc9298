/*
 * Locates template folders for the filesystem loader by resolving each template directory path
 * read from the project's settings module to a VirtualFile.
 */
package com.jetbrains.django.model.modelApi.templateLoaders;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.django.model.modelApi.DjangoModelApi;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DjangoFileSystemTemplateLoader extends DjangoTemplateLoader{
  /**
   * Shared single instance; the constructor is private.
   */
  static final DjangoTemplateLoader INSTANCE = new DjangoFileSystemTemplateLoader();

  private DjangoFileSystemTemplateLoader() {
    super("django.template.loaders.filesystem.Loader");
  }

  @Override
  @NotNull
  public List<VirtualFile> getTemplateFolders(@NotNull DjangoModelApi djangoModelApi) {
    List<String> templateDirs = DjangoSettingsPy.getTemplateDirs(djangoModelApi.getDjangoModule());
    List<VirtualFile> res = new ArrayList<VirtualFile>();

    // Every path is looked up in the same virtual file system as the project directory.
    final VirtualFileSystem fileSystem = djangoModelApi.getDjangoProjectDirectory().getVirtualFile().getFileSystem();

    for(String dirName: templateDirs){
      if (dirName == null){
        continue;
      }

      // Paths with no matching file are skipped silently, so the list can be shorter than the
      // settings list, or empty.
      VirtualFile file = fileSystem.findFileByPath(dirName);
      if (file != null) {
        res.add(file);
      }
    }
    return res;
  }
}
