// Stand-in for the IDE host (the Python plug-in): a property of a class (its getter, setter, deleter).
package com.jetbrains.python.psi;

import com.jetbrains.python.toolbox.Maybe;

public interface Property {
  Maybe<Callable> getGetter();
}
