// Stand-in for the IDE host: a progress indicator of the host's own kinds.
package com.intellij.openapi.progress;

public interface StandardProgressIndicator extends ProgressIndicator {
}
