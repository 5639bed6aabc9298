// Stand-in for the IDE host: the state handed along while resolving.
package com.intellij.psi;

public class ResolveState {
}
