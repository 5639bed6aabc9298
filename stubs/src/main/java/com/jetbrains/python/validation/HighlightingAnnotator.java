// Stand-in for the IDE host (the Python plug-in): one of Python's annotators (its checks are not here).
package com.jetbrains.python.validation;

import com.jetbrains.python.psi.PyElementVisitor;

public class HighlightingAnnotator extends PyElementVisitor {
}
