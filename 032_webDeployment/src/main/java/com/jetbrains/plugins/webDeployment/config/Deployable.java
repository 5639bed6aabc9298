package com.jetbrains.plugins.webDeployment.config;

/**
 * Where files are deployed to and browsed: a server of the deployment settings, or one made from a remote SDK's
 * credentials. Every deployable is a {@link WebServerConfig}.
 */
public interface Deployable {
  String getId();

  void setId(String id);

  String getName();

  void setName(String name);

  boolean isProjectLevel();

  void setIsProjectLevel(boolean projectLevel);
}
