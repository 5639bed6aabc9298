// Stand-in for the IDE host (JS debugger framework): an object in a VM.
package org.jetbrains.debugger.values;

import org.jetbrains.concurrency.Promise;
import org.jetbrains.debugger.Variable;

import java.util.List;

public interface ObjectValue extends Value {
  String getClassName();

  Promise<List<Variable>> getProperties();
}
