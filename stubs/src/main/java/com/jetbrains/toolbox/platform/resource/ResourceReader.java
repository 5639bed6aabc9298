// Stand-in for the launcher app's API: reads a resource's bytes by name.
package com.jetbrains.toolbox.platform.resource;

public interface ResourceReader {
  /** The resource's bytes, or null when there is no such resource. */
  byte[] readBytes(String name);
}
