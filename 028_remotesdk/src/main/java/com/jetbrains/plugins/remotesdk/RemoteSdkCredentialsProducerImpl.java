/*
 * Turns a stored connection setting into SDK credentials of type T and passes them to a consumer.
 * produceRemoteSdkCredentials lets the wrapper pick the connection kind through an acceptor. SSH
 * settings go straight through the transformer, Vagrant settings are resolved through
 * VagrantSupport and connection-tested, deployment settings are matched to an SFTP server by id,
 * and Docker is rejected. Vagrant results can be kept in a static cache shared by all instances,
 * which refreshes its entries in the background without user interaction. The blocking getters
 * wrap this callback API with a latch-based consumer.
 */
package com.jetbrains.plugins.remotesdk;

import com.google.common.base.Function;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.JdkFutureAdapters;
import com.google.common.util.concurrent.ListenableFuture;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.DockerCredentialsHolder;
import com.intellij.remote.RemoteConnectionCredentialsWrapper;
import com.intellij.remote.RemoteCredentialException;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.remote.RemoteSdkConnectionAcceptor;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.remote.RemoteSdkCredentialsProducer;
import com.intellij.remote.VagrantBasedCredentialsHolder;
import com.intellij.remote.VagrantNotStartedException;
import com.intellij.remote.VagrantSupport;
import com.intellij.remote.WebDeploymentCredentialsHolder;
import com.intellij.util.Consumer;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteSdkCredentialsProducerImpl<T extends RemoteSdkCredentials>  implements RemoteSdkCredentialsProducer<T> {

  private static final Logger LOG = Logger.getInstance(RemoteSdkCredentialsProducer.class);

  /**
   * Holds at most 1000 entries, and each expires one hour after its last write. Once an entry is
   * older than 30 seconds, the next read starts a reload while the old value is still returned. If
   * that reload fails, Guava keeps the old value.
   */
  private static final LoadingCache<VagrantBasedCredentialsHolder, RemoteCredentials> ourCachedVagrantCredentials =
    CacheBuilder.newBuilder().maximumSize(1000).expireAfterWrite(1, TimeUnit.HOURS).refreshAfterWrite(30, TimeUnit.SECONDS).build(
      new CacheLoader<VagrantBasedCredentialsHolder, RemoteCredentials>() {
        // Entries are added explicitly via put(); only refreshes go through the loader.
        @Override
        public RemoteCredentials load(@NotNull VagrantBasedCredentialsHolder cred) throws Exception {
          // Guava treats a null from load as an error on get(), so the cache is read only through
          // getIfPresent.
          return null;
        }

        @Override
        public ListenableFuture<RemoteCredentials> reload(@NotNull final VagrantBasedCredentialsHolder cred, @NotNull RemoteCredentials oldValue)
          throws Exception {
          // The Vagrant check runs on the application's pooled thread with interaction disabled,
          // because no user is involved in a background refresh. The JDK Future is adapted so
          // Guava can install the result when it completes.
          return JdkFutureAdapters.listenInPoolThread(
            ApplicationManager.getApplication().executeOnPooledThread(new Callable<RemoteCredentials>() {
              @Override
              public RemoteCredentials call() throws Exception {
                LOG.info("Updating credentials for " + cred);
                return getAndCheckVagrantRemoteCredentials(cred, false);
              }
            })
          );
        }
      });

  /**
   * Applied to the resolved RemoteCredentials in every branch that succeeds.
   */
  @NotNull
  private final Function<RemoteCredentials, T> myTransformer;
  @NotNull
  private final RemoteConnectionCredentialsWrapper myWrapper;
  /**
   * Affects only the Vagrant branch; the two-argument constructor leaves it false.
   */
  private final boolean myUseCache;

  public RemoteSdkCredentialsProducerImpl(@NotNull Function<RemoteCredentials, T> transformer, @NotNull RemoteConnectionCredentialsWrapper wrapper) {
    this(transformer, wrapper, false);
  }

  public RemoteSdkCredentialsProducerImpl(@NotNull Function<RemoteCredentials, T> transformer, @NotNull RemoteConnectionCredentialsWrapper wrapper,
                                          boolean useCache) {
    myTransformer = transformer;
    myWrapper = wrapper;
    myUseCache = useCache;
  }

  @Override
  public void produceRemoteSdkCredentials(final boolean allowSynchronousInteraction, @NotNull final Consumer<T> remoteSdkCredentialsConsumer) {
    myWrapper.switchType(
      new RemoteSdkConnectionAcceptor() {
        @Override
        public void ssh(@NotNull RemoteCredentialsHolder cred) {
          remoteSdkCredentialsConsumer.consume(myTransformer.apply(cred));
        }

        @Override
        public void vagrant(@NotNull VagrantBasedCredentialsHolder cred) {
          RemoteCredentials credentials = null;
          // A hit skips both the Vagrant query and the connection test, so an entry can be up to
          // 30 seconds stale before a refresh replaces it.
          if (myUseCache) {
            credentials = ourCachedVagrantCredentials.getIfPresent(cred);
            if (credentials != null) {
              LOG.info("Credentials for " + cred + " found in cache.");
            }
          }
          if (credentials == null) {
            LOG.info("No cached credentials for " + cred);
            // This may throw. In that case nothing is cached and the consumer is never called.
            credentials = getAndCheckVagrantRemoteCredentials(cred, allowSynchronousInteraction);
            if (myUseCache) {
              // The put resets the write time, so the one-hour expiry and the 30-second refresh
              // both count from this point.
              ourCachedVagrantCredentials.put(cred, credentials);
            }
          }
          remoteSdkCredentialsConsumer.consume(myTransformer.apply(credentials));
        }

        @Override
        public void deployment(@NotNull WebDeploymentCredentialsHolder cred) {
          // Deployment settings carry only a server config id; the SSH credentials come from the
          // matching SFTP server's file transfer config.
          RemoteCredentials sshCredentials = getCredentialsBySftpServerId(cred.getWebServerConfigId());
          if (sshCredentials != null) {
            remoteSdkCredentialsConsumer.consume(myTransformer.apply(sshCredentials));
          } else {
            throw new RemoteCredentialException("Can get remote credentials for deployment server " + cred.getWebServerConfigName());
          }
        }

        @Override
        public void docker(@NotNull DockerCredentialsHolder cred) {
          // Through getRemoteSdkCredentials(boolean), this surfaces as an ExecutionException.
          throw new UnsupportedOperationException("Docker SDK could not produce Remote SDK credentials");
        }
      }
    );
  }

  @NotNull
  private static RemoteCredentials getAndCheckVagrantRemoteCredentials(@NotNull VagrantBasedCredentialsHolder cred, boolean allowSynchronousInteraction) {
    // The folder is checked first, so an empty folder fails before VagrantSupport is consulted.
    if (StringUtil.isEmpty(cred.getVagrantFolder())) {
      throw new IllegalStateException("Vagrant instance folder is not specified");
    }
    RemoteCredentials credentials;
    try {
      credentials = getVagrantRemoteCredentials(cred);
      // Null means VagrantSupport is unavailable; getVagrantRemoteCredentials has already shown a
      // message in that case.
      if (credentials == null) {
        throw new RemoteCredentialException("Cant obtain ssh credentials for Vagrant at " + cred.getVagrantFolder());
      }
      // The VM status is consulted only when the connection test fails. If the status check still
      // reports the VM as running, the untested credentials are returned.
      if (!RemoteSdkUtil.testConnection(null, null, credentials)) {
        if (!checkVagrantStatus(cred.getVagrantFolder(), cred.getMachineName(), allowSynchronousInteraction)) {
          throw new VagrantNotStartedException("Vagrant VM" + (cred.getMachineName() == null ? "" : " '" + cred.getMachineName() + "'") + " at " + cred.getVagrantFolder() + " is not launched", cred.getVagrantFolder(), cred.getMachineName());
        }
      }
    }
    catch (IOException e) {
      // An IOException from the Vagrant query is reported as a VM that is not started, and it
      // keeps the IOException's message.
      throw new VagrantNotStartedException(e.getMessage(), cred.getVagrantFolder(), cred.getMachineName());
    }
    return credentials;
  }

  @Override
  public void produceRemoteSdkCredentials(@NotNull final Consumer<T> remoteSdkCredentialsConsumer) {
    // Defaults to allowing interaction, so the status check may ask to start a stopped VM.
    produceRemoteSdkCredentials(true, remoteSdkCredentialsConsumer);
  }

  @Override
  @Deprecated
  public T getRemoteSdkCredentials()  throws InterruptedException {
    try {
      // The checked ExecutionException from the non-deprecated overload is rethrown unchecked as
      // IllegalStateException.
      return getRemoteSdkCredentials(true);
    } catch (ExecutionException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public T getRemoteSdkCredentials(boolean allowSynchronousInteraction) throws InterruptedException, ExecutionException {
    MyRemoteCredentialsConsumer c = new MyRemoteCredentialsConsumer();
    try {
      // Any RuntimeException from the acceptor, such as a RemoteCredentialException or
      // UnsupportedOperationException, becomes an ExecutionException, and await is then never
      // reached.
      produceRemoteSdkCredentials(allowSynchronousInteraction, c);
    }
    catch (RuntimeException e) {
      throw new ExecutionException(e.getMessage(), e);
    }
    // Blocks until consume runs, whether the wrapper calls the acceptor on this thread or later on
    // another one.
    c.await();
    return c.myRemoteSdkCredentials;
  }

  @Override
  public Object getRemoteSdkDataKey() {
    return myWrapper.getConnectionKey();
  }

  @Nullable
  private static RemoteCredentials getVagrantRemoteCredentials(@NotNull VagrantBasedCredentialsHolder data) throws IOException {
    VagrantSupport vs = VagrantSupport.getInstance();
    if (vs != null) {
      return vs.getCredentials(data.getVagrantFolder(), data.getMachineName());
    } else {
      VagrantSupport.showMissingVagrantSupportMessage(null);
      return null;
    }
  }

  /**
   * askToRunIfDown receives the caller's allowSynchronousInteraction. It is true on the deprecated
   * and one-argument paths and false during cache refresh.
   */
  private static boolean checkVagrantStatus(@NotNull String vagrantFolder, @Nullable String machineName, boolean askToRunIfDown) {
    VagrantSupport vs = VagrantSupport.getInstance();
    if (vs != null) {
      return vs.checkVagrantRunning(vagrantFolder, machineName, askToRunIfDown);
    } else {
      throw new IllegalStateException("Vagrant Support unavailable");
    }
  }

  @Nullable
  private static RemoteCredentials getCredentialsBySftpServerId(@NotNull final String id) {
    // This is a linear scan: the first server whose id matches wins, and null is returned when
    // none matches.
    for (WebServerConfig conf : RemoteSdkUtil.getSftpServerList()) {
      if (id.equals(conf.getId())) {
        return conf.getFileTransferConfig().getCredentials();
      }
    }
    return null;
  }

  /**
   * A single-use consumer. countDown happens-before await returns, so the field written just
   * before it is visible to the waiting thread.
   */
  private class MyRemoteCredentialsConsumer implements Consumer<T> {

    private final CountDownLatch myLatch = new CountDownLatch(1);
    private T myRemoteSdkCredentials;

    @Override
    public void consume(T data) {
      // A second consume call would overwrite the value without blocking, because the latch is
      // already at zero.
      myRemoteSdkCredentials = data;
      myLatch.countDown();
    }

    public void await() throws InterruptedException {
      myLatch.await();
    }
  }
}
