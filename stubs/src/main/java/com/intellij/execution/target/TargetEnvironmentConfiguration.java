// Stand-in for the IDE host: a configured run target (SSH, Docker, ...).
package com.intellij.execution.target;

public abstract class TargetEnvironmentConfiguration {
}
