// Stand-in for the launcher app's plug-in API: collects a provider's diagnostic information
package com.jetbrains.toolbox.api.remoteDev.deploy;

public interface DiagnosticInfoCollector {
}
