// Stand-in for the IDE host: a copy of a module's roots that is changed and then committed.
package com.intellij.openapi.roots;

import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

public class ModifiableRootModel implements ModuleRootModel {
  private final ModuleRootManager myManager;
  private final List<ContentEntry> myEntries = new ArrayList<>();
  private final LibraryTable myLibraryTable = new LibraryTable();

  ModifiableRootModel(ModuleRootManager manager) {
    myManager = manager;
    for (ContentEntry entry : manager.myEntries) {
      ContentEntry copy = new ContentEntry(entry.getFile());
      copy.myExcluded.addAll(entry.myExcluded);
      copy.mySources.addAll(entry.mySources);
      myEntries.add(copy);
    }
  }

  public ContentEntry[] getContentEntries() {
    return myEntries.toArray(new ContentEntry[0]);
  }

  public ContentEntry addContentEntry(VirtualFile file) {
    ContentEntry entry = new ContentEntry(file);
    myEntries.add(entry);
    return entry;
  }

  /** The module's own libraries (the stand-in keeps them with this copy only). */
  public LibraryTable getModuleLibraryTable() {
    return myLibraryTable;
  }

  public com.intellij.openapi.module.Module getModule() {
    return myManager.myModule;
  }

  public com.intellij.openapi.project.Project getProject() {
    return getModule().getProject();
  }

  /** The module's Python interpreter, as the Python plug-in finds it. */
  public com.intellij.openapi.projectRoots.Sdk getSdk() {
    return com.jetbrains.python.sdk.PythonSdkType.findPythonSdk(getModule());
  }

  public void dispose() {
  }

  public void commit() {
    myManager.myEntries.clear();
    myManager.myEntries.addAll(myEntries);
  }
}
