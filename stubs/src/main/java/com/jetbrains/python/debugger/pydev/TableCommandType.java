// Stand-in for the IDE host: the Python debugger's kinds of table commands sent to pydevd.
package com.jetbrains.python.debugger.pydev;

public enum TableCommandType {
  DF_INFO,
  SLICE
}
