package com.jetbrains.plugins.webDeployment.ui.config.mappings;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.ui.config.DeploymentConfigurableTabProvider;

import java.util.List;
import java.util.Map;

/**
 * The Mappings tab of a server's deployment settings. Its tabs share the default server (id and name) and the path
 * mappings of every server (by id).
 */
public class MappingsConfigurableTabProvider implements DeploymentConfigurableTabProvider {
  public static final Key<Pair<String, String>> DEFAULT_SERVER = Key.create("deployment.default.server");
  public static final Key<Map<String, List<DeploymentPathMapping>>> MAPPINGS = Key.create("deployment.mappings");
}
