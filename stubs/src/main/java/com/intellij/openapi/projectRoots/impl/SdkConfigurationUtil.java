// Stand-in for the IDE host: helpers for configuring SDKs.
package com.intellij.openapi.projectRoots.impl;

import com.intellij.openapi.projectRoots.Sdk;

import java.util.Collection;

public final class SdkConfigurationUtil {
  /** The name, or with " (n)" appended, the first n that no SDK of the list has taken. */
  public static String createUniqueSdkName(String suggestedName, Collection<? extends Sdk> sdks) {
    String name = suggestedName;
    for (int i = 1; containsName(sdks, name); i++) {
      name = suggestedName + " (" + i + ")";
    }
    return name;
  }

  private static boolean containsName(Collection<? extends Sdk> sdks, String name) {
    for (Sdk sdk : sdks) {
      if (name.equals(sdk.getName())) return true;
    }
    return false;
  }
}
