// Stand-in for Firefox's remote debugging protocol classes: the answer to listTabs.
package com.jetbrains.firefox.rdp;

import java.util.List;

public interface ListTabsResult {
  List<Tab> tabs();

  int selected();
}
