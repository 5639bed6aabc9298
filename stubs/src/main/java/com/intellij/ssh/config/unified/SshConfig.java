// Stand-in for the IDE host: a saved SSH configuration of the host's SSH settings.
package com.intellij.ssh.config.unified;

public class SshConfig {
}
