/*
 * Project-level store of the packages picked for workbooks, persisted in datalore.xml through
 * PersistentStateComponent. setActivePackages records a choice by copying the caller's list.
 * getPackagesWithSelection asks the interpreter's package manager for its installed packages and
 * marks an item as selected when its name matches a stored pick. Only names are compared when
 * matching.
 */
package com.jetbrains.intellij.datalore.services;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.packaging.PyPackage;
import com.jetbrains.python.packaging.PyPackageManager;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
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
  private static final Logger LOG = Logger.getInstance(PackageService.class);
  private PackagesState myState = new PackagesState();

  public static PackageService getInstance(Project project) {
    return project.getService(PackageService.class);
  }

  public List<PackageItem> getActivePackages() {
    // Returns the stored list itself, so a caller that changes it changes the persisted state.
    return myState.packages;
  }

  public void setActivePackages(List<PackageItem> packages) {
    // Copies the list, so later changes to the caller's list leave the stored choice alone.
    myState.packages = new ArrayList<>(packages);
  }

  /**
   * The interpreter's installed packages, sorted by name; those chosen before are selected.
   */
  public Set<PackageItem> getPackagesWithSelection(Sdk sdk) {
    Set<String> active = new HashSet<>();
    // Builds a set of the stored names for lookup. A stored package that is no longer installed
    // does not appear in the result.
    for (PackageItem item : myState.packages) active.add(item.getName());
    // TreeSet orders items by PackageItem's compareTo, and items that compare as equal are kept
    // only once.
    Set<PackageItem> packages = new TreeSet<>();
    try {
      for (PyPackage installed : PyPackageManager.getInstance(sdk).refreshAndGetPackages(false)) {
        PackageItem item = new PackageItem(installed);
        item.setSelected(active.contains(item.getName()));
        packages.add(item);
      }
    }
    catch (ExecutionException e) {
      // On failure, the error is logged instead of thrown, and the items collected before it are
      // returned, which may be none.
      LOG.warn("Cannot list the packages of " + sdk.getName() + ": " + e.getMessage());
    }
    return packages;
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
