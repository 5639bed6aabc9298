// Stand-in for the IDE host: an element with an icon.
package com.intellij.openapi.util;

public interface Iconable {
  int ICON_FLAG_VISIBILITY = 0x0001;

  javax.swing.Icon getIcon(int flags);

  @interface IconFlags {
  }
}
