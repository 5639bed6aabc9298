/*
 * Holds the Django facet's settings. The project root is stored as a path string and converted to
 * and from a virtual file on demand. The settings and manage file paths default to file names that
 * are meant to be resolved against that root. The editor tab built here edits this same object.
 */
package com.jetbrains.django.facet;

import com.intellij.facet.FacetConfiguration;
import com.intellij.facet.ui.FacetEditorContext;
import com.intellij.facet.ui.FacetEditorTab;
import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings of the Django facet: the project root, and the settings file and manage script relative to it.
 */
public class DjangoFacetConfiguration implements FacetConfiguration {
  private String myProjectRootPath;
  /**
   * Relative to the project root, not absolute.
   */
  private String mySettingsFilePath = "settings.py";
  private String myManageFilePath = "manage.py";
  /**
   * A LinkedHashMap keeps the variables in insertion order.
   */
  private Map<String, String> myEnvVariables = new LinkedHashMap<String, String>();

  public String getProjectRootPath() {
    return myProjectRootPath;
  }

  public void setProjectRootPath(String projectRootPath) {
    myProjectRootPath = projectRootPath;
  }

  public VirtualFile getProjectRootFolderFile() {
    // A path with no file there also gives null.
    return myProjectRootPath == null ? null : LocalFileSystem.getInstance().findFileByPath(myProjectRootPath);
  }

  public void setProjectRootFolderFile(VirtualFile root) {
    // A null folder clears the root path.
    myProjectRootPath = root == null ? null : root.getPath();
  }

  public String getSettingsFilePath() {
    return mySettingsFilePath;
  }

  public void setSettingsFilePath(String settingsFilePath) {
    mySettingsFilePath = settingsFilePath;
  }

  public String getManageFilePath() {
    return myManageFilePath;
  }

  public void setManageFilePath(String manageFilePath) {
    myManageFilePath = manageFilePath;
  }

  public Map<String, String> getEnvVariables() {
    // The stored map itself, so changes made through it change this configuration.
    return myEnvVariables;
  }

  public void setEnvVariables(Map<String, String> envVariables) {
    // The given map is stored as is, not copied.
    myEnvVariables = envVariables;
  }

  @Override
  public FacetEditorTab[] createEditorTabs(FacetEditorContext editorContext, FacetValidatorsManager validatorsManager) {
    // A single tab, bound to this configuration instance.
    return new FacetEditorTab[]{new DjangoFacetTab(this, editorContext)};
  }
}
