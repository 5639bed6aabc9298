// Stand-in for the IDE host (the Python plug-in): a parsed buildout.cfg.
package com.jetbrains.python.buildout.config.psi.impl;

public interface BuildoutCfgFile {
}
