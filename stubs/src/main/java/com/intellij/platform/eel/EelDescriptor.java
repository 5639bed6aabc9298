// Stand-in for the IDE host: names the machine (local, WSL, container) that a path belongs to.
package com.intellij.platform.eel;

public interface EelDescriptor {
  /** The local machine, the only one here. */
  EelDescriptor LOCAL = new EelDescriptor() { };
}
