// Stand-in for the IDE host (the Python plug-in): a parameter of a known function, by position and keyword.
package com.jetbrains.python;

public interface FunctionParameter {
  int POSITION_NOT_SUPPORTED = -1;

  int getPosition();

  String getName();
}
