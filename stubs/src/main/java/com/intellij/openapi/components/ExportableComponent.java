// Stand-in for the IDE host: settings that can be exported.
package com.intellij.openapi.components;

import java.io.File;

public interface ExportableComponent {
  File[] getExportFiles();

  String getPresentableName();
}
