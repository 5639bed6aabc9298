// Stand-in for the IDE host: writes a data grid's data out (export).
package com.intellij.database.dump;

import com.intellij.database.extractors.DataExtractorFactory;
import com.intellij.database.extractors.ExtractionConfig;
import com.intellij.database.run.actions.DumpSource;
import com.intellij.openapi.project.Project;

public abstract class DumpHandler<T extends DumpSource<?>> {
  protected final Project myProject;
  protected final T mySource;
  protected final ExtractionHelper myManager;
  protected final DataExtractorFactory myFactory;
  protected final ExtractionConfig myConfig;

  protected DumpHandler(Project project, T source, ExtractionHelper manager, DataExtractorFactory factory, ExtractionConfig config) {
    myProject = project;
    mySource = source;
    myManager = manager;
    myFactory = factory;
    myConfig = config;
  }
}
