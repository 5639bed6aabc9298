// Stand-in for the IDE host (the Python plug-in): an inspection of Python code.
package com.jetbrains.python.inspections;

import com.intellij.codeInspection.LocalInspectionTool;

public abstract class PyInspection extends LocalInspectionTool {
}
