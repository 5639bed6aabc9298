// Stand-in for the IDE host (the Gherkin support of the Python plug-in): a Python BDD framework (behave, lettuce).
package com.jetbrains.python.gherkin;

public interface PyBDDFramework {
  String getFrameworkName();
}
