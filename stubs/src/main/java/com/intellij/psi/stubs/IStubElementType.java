// Stand-in for the IDE host: the element type of a stub-based PSI element.
package com.intellij.psi.stubs;

public abstract class IStubElementType {
}
