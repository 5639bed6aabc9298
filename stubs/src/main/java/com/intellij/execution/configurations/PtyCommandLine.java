// Stand-in for the IDE host: a command line run in a pseudo-terminal; here it starts as a plain process.
package com.intellij.execution.configurations;

public class PtyCommandLine extends GeneralCommandLine {
}
