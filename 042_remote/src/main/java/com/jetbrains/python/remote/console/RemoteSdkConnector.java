/*
 * Connector that wraps the remote interpreter data of the current project SDK and reports itself
 * as the DEFAULT_SDK connection kind.
 */
package com.jetbrains.python.remote.console;

import com.intellij.remotesdk.RemoteSdkData;
import com.intellij.remotesdk.RemoteSdkDataHolder;
import com.jetbrains.plugins.remotesdk.RemoteConnectionType;
import com.jetbrains.plugins.remotesdk.RemoteConnector;
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil;

public class RemoteSdkConnector implements RemoteConnector {

  private RemoteSdkData myData = new RemoteSdkDataHolder("");

  /**
   * Fills its own holder from the given data through RemoteSdkUtil rather than keeping the
   * argument.
   */
  public RemoteSdkConnector(RemoteSdkData data) {
    RemoteSdkUtil.copyRemoteSdkData(data, myData);
  }

  /**
   * Always empty, since the DEFAULT_SDK path in RemoteDataProducer ignores the id.
   */
  public String getId() {
    return "";
  }

  /**
   * Used as the label for this connector in the host selection popup.
   */
  public String getName() {
    return myData.getFullInterpreterPath();
  }

  public RemoteConnectionType getType() {
    return RemoteConnectionType.DEFAULT_SDK;
  }

  public RemoteSdkData getRemoteSdkData() {
    return myData;
  }
}
