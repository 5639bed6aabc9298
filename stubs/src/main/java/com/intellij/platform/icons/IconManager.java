// Stand-in for the IDE host: the application's icon manager (none is installed here).
package com.intellij.platform.icons;

public abstract class IconManager {
  public static IconManager getInstance() {
    return null;
  }
}
