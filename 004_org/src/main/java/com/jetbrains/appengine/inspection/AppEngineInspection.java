package com.jetbrains.appengine.inspection;

import com.intellij.codeInspection.LocalInspectionTool;

/**
 * Base of the App Engine inspections: each builds its own visitor and checks only modules with the App Engine facet.
 */
public abstract class AppEngineInspection extends LocalInspectionTool {
}
