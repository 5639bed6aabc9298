/*
 * Turns a compose YAML file into a configuration bean. Jackson first reads the file into a tree,
 * then the tree's top-level shape and keys pick the bean class it is bound to. Each instance owns
 * one YAML ObjectMapper, reached only through newInstance.
 */
package com.jetbrains.python.docker.compose.configuration.beans;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.jetbrains.python.docker.compose.configuration.beans.common.DockerComposeConfiguration;
import com.jetbrains.python.docker.compose.configuration.beans.v1.DockerComposeConfigurationV1;
import com.jetbrains.python.docker.compose.configuration.beans.v2.DockerComposeConfigurationV2;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Reads a compose file: one with a top-level {@code version} key is a version 2 file, one without is a version 1 file.
 */
public class DockerComposeConfigurationParser {
  private static final String VERSION_KEY = "version";

  private final ObjectMapper myMapper;

  private DockerComposeConfigurationParser() {
    myMapper = new ObjectMapper(new YAMLFactory());
  }

  @NotNull
  public static DockerComposeConfigurationParser newInstance() {
    return new DockerComposeConfigurationParser();
  }

  @NotNull
  public DockerComposeConfiguration parseBean(@NotNull String configurationPath) throws IOException {
    JsonNode root = myMapper.readTree(new File(configurationPath));
    // An empty document gives no usable root and is read as a version 1 configuration with no
    // services.
    if (root == null || root.isMissingNode() || root.isNull()) {
      return new DockerComposeConfigurationV1();
    }
    // A scalar or list at the top level holds no services, so it is rejected with the path in the
    // message.
    if (!root.isObject()) {
      throw new IOException("Docker Compose configuration is not a mapping: " + configurationPath);
    }
    // Only the key's presence counts, not its value: a file with version: '3' is bound to the
    // version 2 bean too.
    if (root.has(VERSION_KEY)) {
      return myMapper.treeToValue(root, DockerComposeConfigurationV2.class);
    }
    return myMapper.treeToValue(root, DockerComposeConfigurationV1.class);
  }
}
