// Stand-in for the IDE host (the Python plug-in): one of Python's inspections (its checks are not here).
package com.jetbrains.python.inspections;

public class PyUnboundLocalVariableInspection extends PyInspection {
}
