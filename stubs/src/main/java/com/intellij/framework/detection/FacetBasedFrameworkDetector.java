// Stand-in for the IDE host: finds a framework in a module's files and adds its facet, as the host's framework detection does.
package com.intellij.framework.detection;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetConfiguration;
import com.intellij.facet.FacetManager;
import com.intellij.facet.FacetType;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.patterns.ElementPattern;
import com.intellij.util.indexing.FileContent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class FacetBasedFrameworkDetector<F extends Facet, C extends FacetConfiguration> {
  private final String myDetectorId;

  protected FacetBasedFrameworkDetector(String detectorId) {
    myDetectorId = detectorId;
  }

  public String getDetectorId() {
    return myDetectorId;
  }

  public abstract FacetType<F, C> getFacetType();

  public abstract ElementPattern<FileContent> createSuitableFilePattern();

  public abstract FileType getFileType();

  protected abstract C createConfiguration(Collection<VirtualFile> files);

  public void setupFacet(F facet, ModifiableRootModel model) {
  }

  /**
   * The host's part: in a module with no facet of the type, the files under its content roots that fit the pattern (of the
   * detector's file type) give a configuration; its facet is added and set up. The added facet, or null.
   */
  public F detect(Module module) {
    FacetType<F, C> type = getFacetType();
    if (FacetManager.getInstance(module).getFacetByType(type.getId()) != null) return null;
    ElementPattern<FileContent> pattern = createSuitableFilePattern();
    List<VirtualFile> found = new ArrayList<>();
    for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) collect(root, pattern, found);
    C configuration = found.isEmpty() ? null : createConfiguration(found);
    if (configuration == null) return null;
    F facet = FacetManager.getInstance(module).addFacet(type, type.getDefaultFacetName(), configuration);
    ModifiableRootModel model = ModuleRootManager.getInstance(module).getModifiableModel();
    setupFacet(facet, model);
    model.commit();
    return facet;
  }

  private void collect(VirtualFile dir, ElementPattern<FileContent> pattern, List<VirtualFile> found) {
    for (VirtualFile file : dir.getChildren()) {
      if (file.isDirectory()) collect(file, pattern, found);
      else if (getFileType().getDefaultExtension().equals(file.getExtension()) && pattern.accepts(content(file))) found.add(file);
    }
  }

  private static FileContent content(VirtualFile file) {
    return new FileContent() {
      @Override
      public VirtualFile getFile() {
        return file;
      }

      @Override
      public FileType getFileType() {
        return file.getFileType();
      }

      @Override
      public FileType getFileTypeWithoutSubstitution() {
        return file.getFileType();
      }

      @Override
      public CharSequence getContentAsText() {
        try {
          return VfsUtilCore.loadText(file);
        }
        catch (java.io.IOException e) {
          return "";
        }
      }
    };
  }
}
