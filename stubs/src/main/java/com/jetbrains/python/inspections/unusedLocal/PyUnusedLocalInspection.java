// Stand-in for the IDE host (the Python plug-in): one of Python's inspections (its checks are not here).
package com.jetbrains.python.inspections.unusedLocal;

import com.jetbrains.python.inspections.PyInspection;

public class PyUnusedLocalInspection extends PyInspection {
}
