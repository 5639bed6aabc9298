// Stand-in for the IDE host (the Python plug-in): a section of buildout.cfg.
package com.jetbrains.python.buildout.config.psi.impl;

public interface BuildoutCfgSection {
  String getOptionValue(String name);

  String getHeaderName();
}
