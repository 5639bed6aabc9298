// Stand-in for the IDE host: a function object.
package com.intellij.util;

public interface Function<Param, Result> {
  Result fun(Param param);
}
