// Stand-in for the IDE host: the family of a machine's operating system.
package com.intellij.platform.eel;

public enum EelOsFamily {
  Posix, Windows
}
