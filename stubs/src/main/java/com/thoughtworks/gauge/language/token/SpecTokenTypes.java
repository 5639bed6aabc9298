// Stand-in for the Gauge plug-in of the IDE: token types of specification files.
package com.thoughtworks.gauge.language.token;

import com.intellij.psi.tree.IElementType;
import com.thoughtworks.gauge.language.Specification;

public interface SpecTokenTypes {
  IElementType SPEC_HEADING = new IElementType("SPEC_HEADING", Specification.INSTANCE);
  IElementType SCENARIO_HEADING = new IElementType("SCENARIO_HEADING", Specification.INSTANCE);
}
