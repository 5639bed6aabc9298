// Stand-in for the IDE host (the Python plug-in): the buildout facet's settings.
package com.jetbrains.python.buildout;

public class BuildoutFacetConfiguration {
  private String myScriptName;

  public String getScriptName() {
    return myScriptName;
  }

  public void setScriptName(String scriptName) {
    myScriptName = scriptName;
  }
}
