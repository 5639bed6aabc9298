// Stand-in for Firefox's remote debugging protocol classes: a source announced by Firefox.
package com.jetbrains.firefox.rdp;

public interface Source {
  String actor();

  String url();

  boolean isBlackBoxed();
}
