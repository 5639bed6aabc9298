// Stand-in for the IDE host: a held lock, released by finish().
package com.intellij.openapi.application;

public abstract class AccessToken {
  public abstract void finish();
}
