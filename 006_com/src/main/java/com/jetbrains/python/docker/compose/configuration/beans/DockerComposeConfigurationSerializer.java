/*
 * Turns a configuration bean into YAML text on a writer, using one Jackson YAML ObjectMapper per
 * instance. newInstance is the only way to get an instance.
 */
package com.jetbrains.python.docker.compose.configuration.beans;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.fasterxml.jackson.dataformat.yaml.YAMLGenerator;
import com.jetbrains.python.docker.compose.configuration.beans.common.DockerComposeConfiguration;

import java.io.IOException;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;

/**
 * Writes a compose configuration bean as a YAML compose file.
 */
public class DockerComposeConfigurationSerializer {
  private final ObjectMapper myMapper;

  private DockerComposeConfigurationSerializer() {
    // Disabling the document start marker keeps the output from beginning with a --- line.
    myMapper = new ObjectMapper(new YAMLFactory().disable(YAMLGenerator.Feature.WRITE_DOC_START_MARKER));
  }

  @NotNull
  public static DockerComposeConfigurationSerializer newInstance() {
    return new DockerComposeConfigurationSerializer();
  }

  public void serialize(@NotNull Writer output, @NotNull DockerComposeConfiguration configuration) throws IOException {
    myMapper.writeValue(output, configuration);
  }
}
