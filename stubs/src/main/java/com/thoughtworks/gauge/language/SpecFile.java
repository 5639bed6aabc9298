// Stand-in for the Gauge plug-in of the IDE: a parsed Gauge specification file (the plug-in's parser is not here, so
// the host makes none).
package com.thoughtworks.gauge.language;

import com.intellij.psi.PsiFile;

public interface SpecFile extends PsiFile {
}
