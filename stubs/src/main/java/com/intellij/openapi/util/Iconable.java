// Stand-in for the IDE host: an element with an icon.
package com.intellij.openapi.util;

public interface Iconable {
  @interface IconFlags {
  }
}
