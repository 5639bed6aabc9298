// Stand-in for the IDE host: the content roots of a module.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.*;

public class ModuleRootManager {
  private static final Map<Module, ModuleRootManager> ourManagers = Collections.synchronizedMap(new WeakHashMap<>());
  final List<ContentEntry> myEntries = new ArrayList<>();
  Module myModule;

  public static ModuleRootManager getInstance(Module module) {
    ModuleRootManager manager = ourManagers.computeIfAbsent(module, m -> new ModuleRootManager());
    manager.myModule = module;
    return manager;
  }

  /** The module's SDK (its Python interpreter); none is configured here. */
  public com.intellij.openapi.projectRoots.Sdk getSdk() {
    return null;
  }

  /** The modules this one depends on: none here. */
  public Module[] getDependencies() {
    return new Module[0];
  }

  public ContentEntry[] getContentEntries() {
    return myEntries.toArray(new ContentEntry[0]);
  }

  public VirtualFile[] getContentRoots() {
    return myEntries.stream().map(ContentEntry::getFile).toArray(VirtualFile[]::new);
  }

  public VirtualFile[] getExcludeRoots() {
    return myEntries.stream().flatMap(e -> e.myExcluded.stream()).toArray(VirtualFile[]::new);
  }

  public VirtualFile[] getSourceRoots() {
    return myEntries.stream().flatMap(e -> e.mySources.stream()).toArray(VirtualFile[]::new);
  }

  public ModifiableRootModel getModifiableModel() {
    return new ModifiableRootModel(this);
  }
}
