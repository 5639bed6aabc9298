// Stand-in for the IDE host (the Python plug-in): the decorators of a function or class.
package com.jetbrains.python.psi;

public interface PyDecoratorList extends PyElement {
  PyDecorator[] getDecorators();

  PyDecorator findDecorator(String name);
}
