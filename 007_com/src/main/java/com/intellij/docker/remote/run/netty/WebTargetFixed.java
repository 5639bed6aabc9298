/*
 * Builds request URIs without changing any existing instance. path, resolveTemplate and queryParam
 * each copy the current state into a new WebTargetFixed. request joins the collected path segments
 * and query parameters into a resource string and hands it to an InvocationBuilderFixed. The
 * constructor copies the given list and map, so later changes to the caller's collections don't
 * reach the instance.
 */
package com.intellij.docker.remote.run.netty;

import com.github.dockerjava.netty.ChannelProvider;
import com.github.dockerjava.netty.InvocationBuilder;
import com.github.dockerjava.netty.WebTarget;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebTargetFixed extends WebTarget {

  private ChannelProvider channelProvider;

  private final List<String> path;
  private final Map<String, String> queryParams;

  private static final String PATH_SEPARATOR = "/";

  public WebTargetFixed(ChannelProvider channelProvider) {
    this(channelProvider, Collections.<String>emptyList());
  }

  public WebTargetFixed(ChannelProvider channelProvider, List<String> path) {
    this(channelProvider, path, Collections.<String, String>emptyMap());
  }

  public WebTargetFixed(ChannelProvider channelProvider, List<String> path, Map<String, String> queryParams) {
    super(channelProvider);
    this.channelProvider = channelProvider;
    this.path = new ArrayList<>(path);
    this.queryParams = new HashMap<>(queryParams);
  }

  @Override
  public WebTargetFixed path(String... components) {
    final List<String> targetPath = new ArrayList<>(path);
    for (String component: components) {
      // Each component is split on "/" and empty pieces are dropped, so path("/containers//json")
      // adds the two segments "containers" and "json".
      Iterables.addAll(targetPath, Splitter.on(PATH_SEPARATOR).omitEmptyStrings().split(component));
    }
    // Only the path is carried over and the query parameters set so far are not, so callers add
    // parameters after their last path call.
    return new WebTargetFixed(channelProvider, targetPath);
  }

  public InvocationBuilder request() {
    // For example, segments ["containers","abc","json"] give "/containers/abc/json", and an empty
    // path gives "/".
    String resource = "/" + Joiner.on("/").join(path);

    List<String> params = new ArrayList<String>();

    // The parameters come from a HashMap, so their order in the query string is not fixed; {all=1}
    // gives "/...?all=1".
    for(Map.Entry<String, String> entry : queryParams.entrySet()){
      params.add(entry.getKey() + "=" + entry.getValue());
    }

    if (!params.isEmpty()) {
      resource += "?" + Joiner.on("&").join(params);
    }

    return new InvocationBuilderFixed(channelProvider, resource);
  }

  @Override
  public WebTargetFixed resolveTemplate(String name, Object value) {
    List<String> newPath = new ArrayList<>();
    for (String component : path) {
      // The name is placed inside a regular expression and the value is used as a replacement
      // string, both as given; name "id" with value "abc" turns "{id}/json" into "abc/json".
      component = component.replaceAll("\\{" + name + "\\}", value.toString());
      newPath.add(component);
    }
    // As with path, the query parameters are not passed on to the new target.
    return new WebTargetFixed(channelProvider, newPath);
  }

  @Override
  public WebTargetFixed queryParam(String name, Object value) {
    Map<String, String> newQueryParams = new HashMap<>(queryParams);
    // A null value leaves the parameter out instead of storing the text "null".
    if (value != null) {
      newQueryParams.put(name, value.toString());
    }
    return new WebTargetFixed(channelProvider, path, newQueryParams);
  }
}
