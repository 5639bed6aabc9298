/*
 * Detects Django projects by file name and sets up a Django facet for them. A file whose name fits
 * DjangoUtil's standard project pattern is matched, and its parent folder becomes the facet's
 * project root. createConfiguration returns null, so no facet is suggested, when that folder is
 * inside Django itself or is named "djangorecipe". setupFacet then fills in template folders, but
 * only for a module that has none yet.
 */
package com.jetbrains.django.facet;

import com.intellij.facet.FacetType;
import com.intellij.framework.detection.FacetBasedFrameworkDetector;
import com.intellij.framework.detection.FileContentPattern;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.patterns.ElementPattern;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.FileContent;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.django.util.VirtualFileUtil;
import com.jetbrains.python.PythonFileType;
import com.jetbrains.python.templateLanguages.TemplatesService;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DjangoFrameworkDetector extends FacetBasedFrameworkDetector<DjangoFacet,DjangoFacetConfiguration> {

  public DjangoFrameworkDetector() {
    super("django-python");
  }

  @Override
  @NotNull
  public FacetType<DjangoFacet, DjangoFacetConfiguration> getFacetType() {
    return DjangoFacetType.getInstance();
  }

  @Override
  @NotNull
  public ElementPattern<FileContent> createSuitableFilePattern() {
    final ElementPattern<FileContent> fileContentElementPattern = FileContentPattern.fileContent()
      .withName(DjangoUtil.createDjangoStandardProjectFileNamePattern());
    return fileContentElementPattern;
  }

  @Override
  protected DjangoFacetConfiguration createConfiguration(Collection<VirtualFile> files) {
    // Only the first matched file is looked at; its folder stands for the whole project.
    VirtualFile script = ContainerUtil.getFirstItem(files);
    VirtualFile projectRoot = script.getParent();

    if ( !DjangoUtil.isInsideDjango(projectRoot, null) && !projectRoot.getName().equals("djangorecipe") ) {
      DjangoFacetConfiguration config = new DjangoFacetConfiguration();
      config.setProjectRootFolderFile(projectRoot);
      return config;
    }
    return null;
  }

  @Override
  public void setupFacet(@NotNull final DjangoFacet facet, final ModifiableRootModel model) {
    final TemplatesService service = TemplatesService.getInstance(model.getModule());
    // Existing template folders are left alone; detection only fills in an empty list.
    if (service.getTemplateFolders().size() == 0) {
      VirtualFile root = facet.getConfiguration().getProjectRootFolderFile();
      if (root != null) {
        // HTML folders are searched from the parent of the project root. Nothing is set when that
        // parent is outside the project's base directory, which keeps template folders inside the
        // project.
        root = root.getParent();
        if (!VfsUtilCore.isAncestor(model.getProject().getBaseDir(), root, false)) return;
        List<VirtualFile> htmlFolders = VirtualFileUtil.getHtmlFolders(root);
        service.setTemplateFolders(VfsUtilCore.toVirtualFileArray(htmlFolders));
        service.setTemplateLanguage("Django");
      }  
    }
  }

  @NotNull
  @Override
  public FileType getFileType() {
    // Matching is limited to Python files.
    return PythonFileType.INSTANCE;
  }
}
