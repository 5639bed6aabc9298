// Stand-in for the Gauge plug-in of the IDE: the language of Gauge specification (.spec) files.
package com.thoughtworks.gauge.language;

import com.intellij.lang.Language;

public final class Specification extends Language {
  public static final Specification INSTANCE = new Specification();

  private Specification() {
    super("Specification");
  }
}
