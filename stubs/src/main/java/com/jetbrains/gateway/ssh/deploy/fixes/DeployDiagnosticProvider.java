// Stand-in for the IDE host (the remote-development launcher core): offers fixes for a failed deployment
package com.jetbrains.gateway.ssh.deploy.fixes;

public interface DeployDiagnosticProvider {
}
