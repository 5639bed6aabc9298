/*
 * Holds the name of one installed Vagrant box; the name is fixed at construction.
 */
package com.jetbrains.plugins.vagrant;

public class VagrantBox {
  private final String myName;

  public VagrantBox(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }
}
