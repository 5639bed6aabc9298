// Stand-in for the Python plug-in: the module settings' content-roots editor.
package com.jetbrains.python.module;

import com.intellij.openapi.roots.ContentEntry;

import java.util.List;

public class PyContentEntriesEditor {
  public List<ContentEntry> getContentEntries() {
    return List.of();
  }
}
