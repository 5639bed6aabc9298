/*
 * Holds the two message-bus topics on which deployment settings changes and server tree content
 * changes are published to their listeners.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.util.messages.Topic;

/**
 * Message-bus topics of the deployment plug-in.
 */
public class WebDeploymentTopics {
  public static final Topic<DeploymentConfigChangeListener> DEPLOYMENT_CONFIG =
    Topic.create("deployment config", DeploymentConfigChangeListener.class);
  public static final Topic<ServerTreeContentListener> SERVER_TREE = Topic.create("server tree", ServerTreeContentListener.class);
}
