// Stand-in for the IDE host: checks a field of a facet's settings.
package com.intellij.facet.ui;

public abstract class FacetEditorValidator {
  public abstract ValidationResult check();
}
