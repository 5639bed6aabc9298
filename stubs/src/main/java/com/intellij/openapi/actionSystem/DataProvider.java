// Stand-in for the IDE host: a component that gives data to actions.
package com.intellij.openapi.actionSystem;

public interface DataProvider {
  Object getData(String dataId);
}
