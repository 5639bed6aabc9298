// Stand-in for Firefox's remote debugging protocol classes: a browser tab.
package com.jetbrains.firefox.rdp;

public interface Tab {
  String actor();

  String title();

  String url();
}
