// Stand-in for the IDE host (the Python plug-in): how a member is accessed (read, assigned, deleted).
package com.jetbrains.python.psi;

public enum AccessDirection {
  READ, WRITE, DELETE
}
