// Stand-in for the IDE host (the Python plug-in): Python's unresolved-references inspection (its checks are not here).
package com.jetbrains.python.inspections.unresolvedReference;

import com.jetbrains.python.inspections.PyInspection;

public class PyUnresolvedReferencesInspection extends PyInspection {
}
