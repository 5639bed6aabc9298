/*
 * Supplies the filesystem template loader. It reads the template directory strings from the
 * module's Django settings and turns each one into a VirtualFile, looked up on the same virtual
 * file system as the project directory.
 */
package com.jetbrains.django.model.modelApi.templateLoaders;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.django.model.modelApi.DjangoModelApi;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class DjangoFileSystemTemplateLoader extends DjangoTemplateLoader {
    static final DjangoTemplateLoader INSTANCE = new DjangoFileSystemTemplateLoader();

    private DjangoFileSystemTemplateLoader() {
        super("django.template.loaders.filesystem.Loader");
    }

    @NotNull
    @Override
    public List<VirtualFile> getTemplateFolders(@NotNull DjangoModelApi djangoModelApi) {
        final List<String> templateFolders = DjangoSettingsPy.getTemplateDirs(djangoModelApi.getDjangoModule());
        final List<VirtualFile> result = new ArrayList<VirtualFile>();
        final VirtualFileSystem fs = djangoModelApi.getDjangoProjectDirectory().getVirtualFile().getFileSystem();

        // The settings order is kept. Null entries are skipped and paths with no matching file are
        // dropped silently, so the result can be shorter than the settings list, or empty.
        for (String path : templateFolders) {
            if (path == null) {
                continue;
            }

            final VirtualFile dir = fs.findFileByPath(path);
            if (dir != null) {
                result.add(dir);
            }
        }

        return result;
    }
}
