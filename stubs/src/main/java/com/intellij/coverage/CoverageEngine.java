// Stand-in for the IDE host (the coverage plug-in): a coverage engine; registered as com.intellij.coverageEngine.
package com.intellij.coverage;

public abstract class CoverageEngine {
}
