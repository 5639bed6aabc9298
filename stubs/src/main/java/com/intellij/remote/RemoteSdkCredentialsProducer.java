// Stand-in for the IDE host: gives the SSH credentials of a remote SDK, whatever its connection type.
package com.intellij.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.util.Consumer;

public interface RemoteSdkCredentialsProducer<T extends RemoteSdkCredentials> {
  void produceRemoteSdkCredentials(boolean allowSynchronousInteraction, Consumer<T> remoteSdkCredentialsConsumer);

  void produceRemoteSdkCredentials(Consumer<T> remoteSdkCredentialsConsumer);

  @Deprecated
  T getRemoteSdkCredentials() throws InterruptedException;

  T getRemoteSdkCredentials(boolean allowSynchronousInteraction) throws InterruptedException, ExecutionException;

  Object getRemoteSdkDataKey();
}
