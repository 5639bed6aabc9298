/*
 * Supplies the template loader matched by the app-directories loader names; its template folders
 * come from DjangoApplicationModel, which is given the folder name templates.
 */
package com.jetbrains.django.model.modelApi.templateLoaders;

import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.django.model.applications.DjangoApplicationModel;
import com.jetbrains.django.model.modelApi.DjangoModelApi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class DjangoAppTemplateLoader extends DjangoTemplateLoader {
    /**
     * This is the only instance, since the constructor is private, and the strategy's loader table
     * refers to it.
     */
    static final DjangoTemplateLoader INSTANCE = new DjangoAppTemplateLoader();

    private DjangoAppTemplateLoader() {
        super("django.template.loaders.app_directories.Loader", "django.template.loaders.app_directories.load_template_source");
    }

    @NotNull
    @Override
    public List<VirtualFile> getTemplateFolders(@NotNull DjangoModelApi djangoModelApi) {
        return DjangoApplicationModel.getFoldersUnderEachApp("templates", djangoModelApi);
    }
}
