// Stand-in for the IDE host: a reference that tells how it is reported when it resolves to nothing.
package com.intellij.codeInsight.daemon;

public interface EmptyResolveMessageProvider {
  /** A MessageFormat pattern; {0} is the reference's text. */
  String getUnresolvedMessagePattern();
}
