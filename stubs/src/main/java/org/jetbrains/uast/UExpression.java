// Stand-in for the IDE host's UAST: an expression.
package org.jetbrains.uast;

public interface UExpression extends UElement {
}
