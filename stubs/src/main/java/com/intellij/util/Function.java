// Stand-in for the IDE host: a function of one argument.
package com.intellij.util;

public interface Function<Param, Result> {
  Result fun(Param param);
}
