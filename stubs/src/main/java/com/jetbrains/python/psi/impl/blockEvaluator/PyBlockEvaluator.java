// Stand-in for the IDE host (the Python plug-in): evaluates a file's assignments statically (the stand-in's PSI has no expressions to evaluate: nothing).
package com.jetbrains.python.psi.impl.blockEvaluator;

import com.jetbrains.python.psi.PyFile;

import java.util.Collections;
import java.util.List;

public class PyBlockEvaluator {
  public void evaluate(PyFile file) {
  }

  public List<String> getValueAsStringList(String name) {
    return Collections.emptyList();
  }
}
