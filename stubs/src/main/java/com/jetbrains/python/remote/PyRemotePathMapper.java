// Stand-in for the IDE host (the Python plug-in): maps local paths to remote ones.
package com.jetbrains.python.remote;

import com.intellij.util.AbstractPathMapper;
import com.intellij.util.PathMappingSettings;

public class PyRemotePathMapper extends AbstractPathMapper {
  private final java.util.List<PathMappingSettings.PathMapping> myMappings = new java.util.ArrayList<>();

  /** A new mapper with the given one's mappings (none for null). */
  public static PyRemotePathMapper cloneMapper(PyRemotePathMapper mapper) {
    PyRemotePathMapper result = new PyRemotePathMapper();
    if (mapper != null) result.myMappings.addAll(mapper.myMappings);
    return result;
  }

  public void addMapping(String local, String remote, PyPathMappingType type) {
    myMappings.add(new PathMappingSettings.PathMapping(local, remote));
  }

  public void addAll(java.util.Collection<PathMappingSettings.PathMapping> mappings, PyPathMappingType type) {
    myMappings.addAll(mappings);
  }

  /** The first mapping that holds the path maps it; a path none holds stays as it is. */
  @Override
  public String convertToRemote(String localPath) {
    for (PathMappingSettings.PathMapping mapping : myMappings) {
      if (mapping.canReplaceLocal(localPath)) return mapping.mapToRemote(localPath);
    }
    return localPath;
  }

  @Override
  public String convertToLocal(String remotePath) {
    for (PathMappingSettings.PathMapping mapping : myMappings) {
      if (mapping.canReplaceRemote(remotePath)) return mapping.mapToLocal(remotePath);
    }
    return remotePath;
  }

  public boolean canReplaceLocal(String localPath) {
    return myMappings.stream().anyMatch(mapping -> mapping.canReplaceLocal(localPath));
  }
  /** A mapper with the settings' mappings (none for null). */
  public static PyRemotePathMapper fromSettings(PathMappingSettings settings, PyPathMappingType type) {
    PyRemotePathMapper mapper = new PyRemotePathMapper();
    if (settings != null) mapper.addAll(settings.getPathMappings(), type);
    return mapper;
  }

  public enum PyPathMappingType {
    USER_DEFINED, SYS_PATH, REPLICATED_FOLDER, HELPERS, SKELETONS
  }
}
