// Stand-in for the IDE host: a copy of a module's roots that is changed and then committed.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

public class ModifiableRootModel {
  private final ModuleRootManager myManager;
  private final List<ContentEntry> myEntries = new ArrayList<>();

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

  public void commit() {
    myManager.myEntries.clear();
    myManager.myEntries.addAll(myEntries);
  }
}
