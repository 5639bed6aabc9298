// Stand-in for the IDE host: the id of a plug-in.
package com.intellij.openapi.extensions;

public final class PluginId {
  private final String myIdString;

  private PluginId(String idString) {
    myIdString = idString;
  }

  /**
   * Always makes a new id here; the IDE's findId gives null for an id it does not know.
   */
  public static PluginId findId(String idString) {
    return new PluginId(idString);
  }

  public static PluginId getId(String idString) {
    return new PluginId(idString);
  }

  public String getIdString() {
    return myIdString;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PluginId && ((PluginId)o).myIdString.equals(myIdString);
  }

  @Override
  public int hashCode() {
    return myIdString.hashCode();
  }

  @Override
  public String toString() {
    return myIdString;
  }
}
