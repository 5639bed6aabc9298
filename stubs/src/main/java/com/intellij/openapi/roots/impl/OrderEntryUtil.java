// Stand-in for the IDE host: finds a module's order entries (the stand-in's modules keep no library entries).
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.ModuleRootModel;

public final class OrderEntryUtil {
  public static LibraryOrderEntry findLibraryOrderEntry(ModuleRootModel model, String libraryName) {
    return null;
  }
}
