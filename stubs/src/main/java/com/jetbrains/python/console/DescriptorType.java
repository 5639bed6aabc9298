// Stand-in for the IDE host (the Python plug-in): the kind of a custom console of a file.
package com.jetbrains.python.console;

public enum DescriptorType {
  NON_INTERACTIVE
}
