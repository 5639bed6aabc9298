// Stand-in for the IDE host: a table of libraries (a module's own).
package com.intellij.openapi.roots.libraries;

import java.util.ArrayList;
import java.util.List;

public class LibraryTable {
  private final List<Library> myLibraries = new ArrayList<>();

  public Library createLibrary(String name) {
    Library library = new Library(name);
    myLibraries.add(library);
    return library;
  }

  public Library[] getLibraries() {
    return myLibraries.toArray(new Library[0]);
  }
}
