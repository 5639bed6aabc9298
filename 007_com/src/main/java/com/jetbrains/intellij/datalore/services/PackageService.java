package com.jetbrains.intellij.datalore.services;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.annotations.XCollection;
import com.jetbrains.intellij.datalore.models.PackageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The packages chosen for the project's workbooks, kept with the project.
 */
@State(name = "DataloreActivePackages", storages = @Storage("datalore.xml"))
public class PackageService implements PersistentStateComponent<PackageService.PackagesState> {
  private PackagesState myState = new PackagesState();

  public static PackageService getInstance(Project project) {
    return project.getService(PackageService.class);
  }

  public List<PackageItem> getActivePackages() {
    return myState.packages;
  }

  public void setActivePackages(List<PackageItem> packages) {
    myState.packages = new ArrayList<>(packages);
  }

  @Override
  public PackagesState getState() {
    return myState;
  }

  @Override
  public void loadState(PackagesState state) {
    myState = state;
  }

  public static class PackagesState {
    @XCollection
    public List<PackageItem> packages = new ArrayList<>();
  }
}
