// Stand-in for the obfuscator runtime: the bootstrap that 033's Messages links its hidden checks through.
// It decodes and links nothing: every call site it is asked for fails.
package com.jetbrains.python;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

public final class d {
  public static CallSite a(MethodHandles.Lookup lookup, String name, MethodType type) {
    throw new UnsupportedOperationException("the obfuscator runtime is not here: nothing links " + name + type);
  }
}
