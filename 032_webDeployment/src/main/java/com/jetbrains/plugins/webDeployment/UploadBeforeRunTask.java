/*
 * Holds the settings of the upload step that runs before a run configuration: a server id, a
 * server name and a list of local root paths. It stores them as child elements of the step's own
 * element, after whatever the base class writes.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.execution.BeforeRunTask;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class UploadBeforeRunTask extends BeforeRunTask {
  private static final String SERVER_ID = "server_id";
  private static final String SERVER_NAME = "server_name";
  private static final String PATH = "path";
  private String myServerId;
  private String myServerName;
  private final List<String> myRoots = new ArrayList<String>();

  @Override
  public void writeExternal(Element parentNode) {
    super.writeExternal(parentNode);
    Element child;
    child = new Element(SERVER_ID);
    child.addContent(myServerId);
    parentNode.addContent(child);
    child = new Element(SERVER_NAME);
    child.addContent(myServerName);
    parentNode.addContent(child);
    // One path element is written per root, in list order, and readExternal reads them back in the
    // same order.
    for (String root : myRoots) {
      child = new Element(PATH);
      child.addContent(root);
      parentNode.addContent(child);
    }
  }

  @Override
  public void readExternal(Element parentNode) {
    super.readExternal(parentNode);
    // The list is cleared first, so reading twice does not duplicate roots; a missing server
    // element leaves the old id or name in place.
    myRoots.clear();
    for (Object o : parentNode.getChildren(PATH)) {
      Element child = (Element)o;
      myRoots.add(child.getText());
    }
    Element child = parentNode.getChild(SERVER_ID);
    if (child != null) {
      myServerId = child.getText();
    }
    child = parentNode.getChild(SERVER_NAME);
    if (child != null) {
      myServerName = child.getText();
    }
  }

  /**
   * Returns the live list, so callers change the persisted roots by editing it.
   */
  public List<String> getRoots() {
    return myRoots;
  }

  public String getServerId() {
    return myServerId;
  }

  public String getServerName() {
    return myServerName;
  }

  public void setServerId(String serverId) {
    myServerId = serverId;
  }

  public void setServerName(String serverName) {
    myServerName = serverName;
  }
}
