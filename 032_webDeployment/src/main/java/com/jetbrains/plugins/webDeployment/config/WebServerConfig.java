/*
 * Holds one web server deployment entry, serialized to XML as a webServer element with id, name
 * and URL attributes plus an embedded FileTransferConfig, and turns it into Commons VFS connection
 * options. Validation runs the transfer config's check first and runs the URL check only if that
 * one passes. getConnectionOptions builds FTP or SFTP settings. When it is given a disconnect
 * dispatcher, it also installs socket factories whose ItemHolder listeners close every socket they
 * made once a forced disconnect fires. Path helpers convert between VFS names, RemotePath values
 * and display strings: protocol-based access is treated as paths under the root folder, and other
 * access types as local file system paths.
 */
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.EventDispatcher;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Property;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.Transient;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.SocketFactory;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnectionManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import javax.net.ServerSocketFactory;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileEntryParser;
import org.apache.commons.net.ftp.parser.DefaultFTPFileEntryParserFactory;
import org.apache.commons.vfs.FileName;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystem;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemOptions;
import org.apache.commons.vfs.UserAuthenticator;
import org.apache.commons.vfs.auth.StaticUserAuthenticator;
import org.apache.commons.vfs.impl.DefaultFileSystemConfigBuilder;
import org.apache.commons.vfs.provider.ftp.FtpFileSystemConfigBuilder;
import org.apache.commons.vfs.provider.sftp.SftpFileSystemConfigBuilder;
import org.apache.commons.vfs.provider.webdav.WebdavFileSystemConfigBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Equality and hash use only name, URL and transfer settings, so two entries that differ only in
 * id or project-level flag still compare equal.
 */
@Tag("webServer")
public class WebServerConfig implements Cloneable, Deployable {
  /**
   * Timeouts are in milliseconds, and each can be overridden by a JVM system property; when its
   * own property is unset, the FTP data timeout falls back to the FTP control timeout, so setting
   * only the first changes both.
   */
  private static final int FTP_TIMEOUT = Integer.getInteger("com.jetbrains.plugins.webDeployment.ftp.timeout", 30000);
  private static final int FTP_DATA_TIMEOUT = Integer.getInteger("com.jetbrains.plugins.webDeployment.ftp.data_timeout", FTP_TIMEOUT);
  private static final int SFTP_TIMEOUT = Integer.getInteger("com.jetbrains.plugins.webDeployment.sftp.timeout", 30000);
  /**
   * Encoding for file names on the control channel of both FTP and SFTP, defaulting to the name of
   * the JVM's default charset.
   */
  private static final String CONTROL_ENCODING = System.getProperty("com.jetbrains.plugins.webDeployment.filenames_encoding", Charset.defaultCharset().name());
  private static final Logger LOG = Logger.getInstance(WebServerConfig.class.getName());
  private static final Logger FTP_LOG = Logger.getInstance("com.jetbrains.plugins.webDeployment.ftp");
  /**
   * Initial URL value; validateUrl reports a URL equal to it, ignoring case, as empty.
   */
  public static final String DEFAULT_URL = "http://";
  /**
   * Identity only, not part of equals or hashCode; the manager's loadState fills it with a UUID
   * when it is empty.
   */
  private String myId;
  private String myName;
  private String myUrl = DEFAULT_URL;
  @NotNull private FileTransferConfig myFileTransferConfig = new FileTransferConfig();
  private boolean myProjectLevel;

  public WebServerConfig() {
    this(null);
  }

  /**
   * Accepts null, which the no-argument constructor passes so that an id can be assigned later.
   */
  public WebServerConfig(final String id) {
    setId(id);
  }

  @Attribute("id")
  public String getId() {
    return myId;
  }

  public void setId(final String id) {
    myId = id;
  }

  @Attribute("name")
  public String getName() {
    return myName;
  }

  public void setName(final String name) {
    myName = name;
  }

  /** A server of one project (a remote interpreter's) rather than of the IDE's list. */
  @Transient
  public boolean isProjectLevel() {
    return myProjectLevel;
  }

  public void setIsProjectLevel(boolean projectLevel) {
    myProjectLevel = projectLevel;
  }

  @Attribute("url")
  public String getUrl() {
    return myUrl;
  }

  public void setUrl(final String url) {
    myUrl = url;
  }

  /**
   * Serialized inline, so the transfer config's attributes and children go directly into the
   * webServer element.
   */
  @Property(surroundWithTag = false)
  @NotNull
  public FileTransferConfig getFileTransferConfig() {
    return myFileTransferConfig;
  }

  public void setFileTransferConfig(@NotNull final FileTransferConfig fileTransferConfig) {
    myFileTransferConfig = fileTransferConfig;
  }

  /**
   * Shallow copy plus its own copy of the transfer config, so edits to the clone's transfer
   * settings don't reach this instance; the remaining fields are strings or primitives and are
   * shared as they are. The null return is not reached in practice because the class implements
   * Cloneable.
   */
  public WebServerConfig clone() {
    try {
      final WebServerConfig clone = (WebServerConfig)super.clone();
      clone.setFileTransferConfig(myFileTransferConfig.clone());
      return clone;
    } catch (CloneNotSupportedException e) {
      return null;
    }
  }

  /**
   * Passes the timeout on to the transfer config's check, and checks the URL only when that check
   * returns null; null means valid, otherwise the first error message is returned.
   */
  @Nullable
  public String validateSlow(final long timeout) throws TimeoutException {
    final String error = myFileTransferConfig.validateSlow(timeout);
    if (error != null) return error;
    return validateUrl();
  }

  /**
   * Same order as validateSlow, but uses the transfer config's fast check and takes no timeout.
   */
  @Nullable
  public String validateFast() {
    final String error = myFileTransferConfig.validateFast();
    if (error != null) return error;
    return validateUrl();
  }

  /**
   * Builds fresh VFS options for one connection, and access types that are not protocol-based get
   * empty options. A project's location hash becomes the WebDAV creator name, null for callers
   * that are not projects. title and projectOrComponent otherwise reach only the SFTP user-info
   * object. A FileSystemException from a builder is logged, and the options built so far are still
   * returned.
   */
  public FileSystemOptions getConnectionOptions(Object projectOrComponent, String title, FileTransferConfig.Origin originOption,
                                                @Nullable EventDispatcher<RemoteConnectionManager.ForceDisconnectListener> disconnectTrigger) {
    final FileTransferConfig ftc = getFileTransferConfig();
    final FileSystemOptions options = new FileSystemOptions();
    if (!ftc.getAccessType().isProtocolBased()) {
      return options;
    }
    final String hash = projectOrComponent instanceof Project ? ((Project)projectOrComponent).getLocationHash() : null;
    ((WebdavFileSystemConfigBuilder)WebdavFileSystemConfigBuilder.getInstance()).setCreatorName(options, hash);
    try {
      // Any protocol-based type other than FTP takes the SFTP branch below.
      if (ftc.getAccessType() == AccessType.FTP) {
        FtpFileSystemConfigBuilder.getInstance().setSoTimeout(options, FTP_TIMEOUT);
        FtpFileSystemConfigBuilder.getInstance().setDataTimeout(options, FTP_DATA_TIMEOUT);

        // Anonymous login replaces the stored user name and password with fixed values.
        final String userName = ftc.isAnonymous() ? "anonymous" : ftc.getUserName();
        final String password = ftc.isAnonymous() ? "user@example.com" : ftc.getPassword();
        final UserAuthenticator auth = new StaticUserAuthenticator(null, userName, password);
        DefaultFileSystemConfigBuilder.getInstance().setUserAuthenticator(options, auth);

        FtpFileSystemConfigBuilder.getInstance().setShowHiddenFiles(options, ftc.getAdvancedOptions().isShowHiddenFiles());
        FtpFileSystemConfigBuilder.getInstance().setPassiveMode(options, ftc.getAdvancedOptions().isPassiveMode());
        // Origin picks the starting directory: Unchanged keeps the login user's directory as root,
        // and Default overrides the home folder with the configured root folder. Any other value
        // sets neither.
        FtpFileSystemConfigBuilder.getInstance().setUserDirIsRoot(options, originOption == FileTransferConfig.Origin.Unchanged);

        if (originOption == FileTransferConfig.Origin.Default) {
          FtpFileSystemConfigBuilder.getInstance().setHomeFolderOverride(options, ftc.getRootFolder());
        }
        // The wrapping parser is installed only when FTP debug logging is on, so listings are not
        // logged otherwise.
        if (FTP_LOG.isDebugEnabled()) {
          FtpFileSystemConfigBuilder.getInstance().setEntryParserFactory(options, new LoggingFTPFileEntryParserFactory());
        }
        FtpFileSystemConfigBuilder.getInstance().setCompatibleMode(options, ftc.getAdvancedOptions().isCompatibilityMode());
        FtpFileSystemConfigBuilder.getInstance().setControlEncoding(options, CONTROL_ENCODING);
        // Both factories share the same trigger, so a forced disconnect closes outgoing sockets
        // and any server sockets the FTP client opened for data.
        if (disconnectTrigger != null) {
          FtpFileSystemConfigBuilder.getInstance().setSocketFactory(options, new MyFtpSocketFactory(disconnectTrigger));
          FtpFileSystemConfigBuilder.getInstance().setServerSocketFactory(options, new MyFtpServerSocketFactory(disconnectTrigger));
        }
      } else {
        SftpFileSystemConfigBuilder.getInstance().setTimeout(options, SFTP_TIMEOUT);
        // JSch.setConfig changes a static setting shared by every JSch session in the JVM, so the
        // last call made here applies to all SFTP connections.
        JSch.setConfig("HashKnownHosts", ftc.isUpdateKnownHostsFile() ? "yes" : "no");
        // Only the user name goes into the authenticator; its password is null.
        DefaultFileSystemConfigBuilder.getInstance().setUserAuthenticator(options, new StaticUserAuthenticator(null, ftc.getUserName(), null));
        if (ftc.isUseKeyPair()) {
          SftpFileSystemConfigBuilder.getInstance().setIdentities(options, new File[] {new File(ftc.getPrivateKeyFile())});
        } else {
          SftpFileSystemConfigBuilder.getInstance().setIdentities(options, new File[0]);
        }
        // Without a configured known-hosts file, .ssh/known_hosts under user.home is created if
        // missing, and setKnownHosts is not called.
        if (ftc.getKnownHostsFile() != null) {
          SftpFileSystemConfigBuilder.getInstance().setKnownHosts(options, new File(ftc.getKnownHostsFile()));
        } else {
          ensureExists(new File(System.getProperty("user.home"), ".ssh/known_hosts"));
        }
        SftpFileSystemConfigBuilder.getInstance().setUserInfo(options, new SftpUserInfo(ftc, projectOrComponent, title, this));
        SftpFileSystemConfigBuilder.getInstance().setUserDirIsRoot(options, originOption == FileTransferConfig.Origin.Unchanged);
        if (originOption == FileTransferConfig.Origin.Default) {
          SftpFileSystemConfigBuilder.getInstance().setHomeFolderOverride(options, ftc.getRootFolder());
        }
        if (LoggingSftpChannel.isEnabled()) {
          SftpFileSystemConfigBuilder.getInstance().setSftpChannelDecorator(options, LoggingSftpChannel.class);
        }
        SftpFileSystemConfigBuilder.getInstance().setControlEncoding(options, CONTROL_ENCODING);
        if (disconnectTrigger != null) {
          SftpFileSystemConfigBuilder.getInstance().setSocketFactory(options, new MySftpSocketFactory(disconnectTrigger));
        }
      }
    } catch (FileSystemException e) {
      LOG.error(e);
    }
    return options;
  }

  /**
   * Creates the parent folder and then the empty file when they are absent; each failure,
   * including IOException, is only logged as a warning, so option building goes on.
   */
  private static void ensureExists(final File file) {
    try {
      if (! file.getParentFile().isDirectory()) {
        if (! file.getParentFile().mkdirs()) {
          LOG.warn("failed to create folder " + file.getParent());
        }
      }
      if (! file.isFile()) {
        if (! file.createNewFile()) {
          LOG.warn("failed to create file " + file.getPath());
        }
      }
    } catch (IOException e) {
      LOG.warn(e);
    }
  }

  /**
   * Protocol-based paths are always treated as case-sensitive, while local or mounted access
   * follows the host file system.
   */
  public boolean isCaseSensitive() {
    if (getFileTransferConfig().getAccessType().isProtocolBased()) {
      return true;
    }
    return SystemInfo.isFileSystemCaseSensitive;
  }

  /**
   * True when the configured root equals the access type's default root; the default must be
   * non-null, since equals is called on it.
   */
  public boolean isDefaultRootFolder() {
    final FileTransferConfig config = getFileTransferConfig();
    return config.getAccessType().getDefaultRootFolder().equals(config.getRootFolder());
  }

  /**
   * Only LOCAL access skips copying; the manager's remote-only list filters servers with this.
   */
  public boolean needsTransfer() {
    return getFileTransferConfig().getAccessType() != AccessType.LOCAL;
  }

  @Nullable
  public String validateUrl() {
    if (StringUtil.isEmptyOrSpaces(myUrl) || "http://".equalsIgnoreCase(myUrl)) {
      return WDBundle.message("url.is.empty");
    } else if (! myUrl.toLowerCase().startsWith("http://")) {
      return WDBundle.message("url.is.invalid");
    }
    return null;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    WebServerConfig that = (WebServerConfig)o;

    if (!myFileTransferConfig.equals(that.myFileTransferConfig)) return false;
    if (myName != null ? !myName.equals(that.myName) : that.myName != null) return false;
    if (myUrl != null ? !myUrl.equals(that.myUrl) : that.myUrl != null) return false;

    return true;
  }

  /**
   * Combines the same three fields that equals compares, with the 31 multiplier, so equal configs
   * hash equally.
   */
  @Override
  public int hashCode() {
    int result = myName != null ? myName.hashCode() : 0;
    result = 31 * result + (myUrl != null ? myUrl.hashCode() : 0);
    result = 31 * result + myFileTransferConfig.hashCode();
    return result;
  }

  /**
   * Value wrapper for a path string: a VFS path for protocol access, a local file system path
   * otherwise. Equality and hash follow the string, and null is allowed.
   */
  public static class RemotePath {
    public final String path;

    public RemotePath(final String path) {
      this.path = path;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      RemotePath that = (RemotePath)o;

      if (path != null ? !path.equals(that.path) : that.path != null) return false;

      return true;
    }

    @Override
    public int hashCode() {
      return path != null ? path.hashCode() : 0;
    }

    @Override
    public String toString() {
      return path;
    }
  }

  public FileObject findFile(final FileSystem fs, final RemotePath remotePath) throws FileSystemException {
    if (getFileTransferConfig().getAccessType().isProtocolBased()) {
      return fs.resolveFile(remotePath.path);
    }
    String path = remotePath.path;
    if (SystemInfo.isWindows) {
      String drive = remotePath.path.substring(0, 2);
      path = path.substring(3, path.length());
      String rootUri = fs.getRootURI();
      LOG.assertTrue(drive.equals(rootUri.substring(8, 10)));
    }
    return fs.resolveFile(path);
  }

  public String getPresentablePath(FileObject file) {
    return getPresentablePath(file.getName());
  }

  /**
   * Protocol paths are shown joined onto the configured root folder; local paths are shown
   * unchanged.
   */
  public String getPresentablePath(@NotNull final RemotePath path) {
    if (getFileTransferConfig().getAccessType().isProtocolBased()) {
      return DeploymentPathUtils.join(getFileTransferConfig().getRootFolder(), path.path);
    }
    return path.path;
  }

  /**
   * Same split as the RemotePath overload, except that local names go through
   * DeploymentPathUtils.getLocalPath.
   */
  public String getPresentablePath(FileName fileName) {
    if (getFileTransferConfig().getAccessType().isProtocolBased()) {
      return DeploymentPathUtils.join(getFileTransferConfig().getRootFolder(), fileName.getPath());
    }
    return DeploymentPathUtils.getLocalPath(fileName);
  }

  /**
   * Protocol access uses the VFS root "/"; otherwise the root is the mounted folder, converted to
   * platform separators.
   */
  public RemotePath getRootPath() {
    if (getFileTransferConfig().getAccessType().isProtocolBased()) {
      return new RemotePath("/");
    }
    return new RemotePath(FileUtil.toSystemDependentName(getFileTransferConfig().getMountedFolder()));
  }

  public RemotePath getRemotePath(FileObject file) {
    return getRemotePath(file.getName());
  }

  /**
   * Protocol names keep their VFS path and local names become local paths, which is the form
   * findFile accepts.
   */
  public RemotePath getRemotePath(FileName fileName) {
    if (getFileTransferConfig().getAccessType().isProtocolBased()) {
      return new RemotePath(fileName.getPath());
    }
    return new RemotePath(DeploymentPathUtils.getLocalPath(fileName));
  }

  /**
   * Random UUID string; loadState gives it to servers that were loaded without an id.
   */
  public static String getNextId() {
    return UUID.randomUUID().toString();
  }

  /**
   * Wraps each parser from the default factory so that each raw listing line read is logged at
   * debug level, while parsing and pre-parsing pass straight through. equals and hashCode make all
   * instances equal, so options built by separate calls compare equal for this setting.
   */
  private static class LoggingFTPFileEntryParserFactory extends DefaultFTPFileEntryParserFactory {
    @Override
    public FTPFileEntryParser createFileEntryParser(String key) {
      final FTPFileEntryParser parser = super.createFileEntryParser(key);
      return new FTPFileEntryParser() {
        public FTPFile parseFTPEntry(String listEntry) {
          return parser.parseFTPEntry(listEntry);
        }
        public String readNextEntry(BufferedReader reader) throws IOException {
          final String line = parser.readNextEntry(reader);
          FTP_LOG.debug(line);
          return line;
        }
        public List<String> preParse(List<String> original) {
          return parser.preParse(original);
        }
      };
    }
    @Override
    public boolean equals(Object obj) {
      return obj instanceof LoggingFTPFileEntryParserFactory;
    }
    @Override
    public int hashCode() {
      return 0;
    }
  }

  /**
   * Tracks the items created for one connection and closes them on forced disconnect. Both methods
   * are synchronized, so an item added during a disconnect is either already in the list when the
   * loop runs or sees myClosed. Once closed, a later add closes the new item at once and throws
   * IOException. Items stay in the list after closing.
   */
  private static abstract class ItemHolder<T> implements RemoteConnectionManager.ForceDisconnectListener {
    private Collection<T> myItems;
    private boolean myClosed;

    public ItemHolder() {
      myItems = new ArrayList<T>();
    }

    @Override
    public synchronized void forceDisconnect() {
      myClosed = true;
      for (T socket : myItems) {
        close(socket);
      }
    }

    /**
     * Each shown implementation skips sockets that are already closed and ignores IOException, so
     * one failure does not stop the loop in forceDisconnect.
     */
    protected abstract void close(final T socket);

    public synchronized void add(final T item) throws IOException {
      if (myClosed) {
        close(item);
        throw new IOException("Connection closed");
      }
      myItems.add(item);
    }
  }

  /**
   * Each create method delegates to the default factory and registers the socket before returning
   * it. If registration throws because a disconnect has already happened, the caller gets the
   * IOException instead of the socket.
   */
  private static class MyFtpSocketFactory extends javax.net.SocketFactory {

    private javax.net.SocketFactory myDelegate;
    private final ItemHolder<Socket> mySockets;

    private MyFtpSocketFactory(final EventDispatcher<RemoteConnectionManager.ForceDisconnectListener> disconnectTrigger) {
      myDelegate = javax.net.SocketFactory.getDefault();
      mySockets = new ItemHolder<Socket>() {
        @Override
        protected void close(Socket socket) {
          if (! socket.isClosed()) {
            try {
              socket.close();
            }
            catch (IOException e) {
              // ignore
            }
          }
        }
      };
      // Registering with the dispatcher is what lets forceDisconnect reach this factory's sockets.
      disconnectTrigger.addListener(mySockets);
    }

    public Socket createSocket(String host, int port) throws IOException {
      final Socket socket = myDelegate.createSocket(host, port);
      mySockets.add(socket);
      return socket;
    }

    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
      final Socket socket = myDelegate.createSocket(host, port, localHost, localPort);
      mySockets.add(socket);
      return socket;
    }

    public Socket createSocket(InetAddress host, int port) throws IOException {
      final Socket socket = myDelegate.createSocket(host, port);
      mySockets.add(socket);
      return socket;
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localHost, int localPort) throws IOException {
      final Socket socket = myDelegate.createSocket(address, port, localHost, localPort);
      mySockets.add(socket);
      return socket;
    }

    /**
     * Unconnected sockets are tracked too, so a forced disconnect closes them even if they connect
     * later.
     */
    @Override
    public Socket createSocket() throws IOException {
      final Socket socket = myDelegate.createSocket();
      mySockets.add(socket);
      return socket;
    }

    /**
     * All instances are equal and share a constant hash, so options that carry different factories
     * still compare equal.
     */
    @Override
    public boolean equals(Object obj) {
      return obj instanceof MyFtpSocketFactory;
    }

    @Override
    public int hashCode() {
      return 0;
    }
  }

  /**
   * Same tracking pattern, applied to the server sockets the FTP client opens.
   */
  private static class MyFtpServerSocketFactory extends ServerSocketFactory {
    private final ServerSocketFactory myDelegate;
    private final ItemHolder<ServerSocket> mySockets;

    public MyFtpServerSocketFactory(EventDispatcher<RemoteConnectionManager.ForceDisconnectListener> disconnectTrigger) {
      myDelegate = ServerSocketFactory.getDefault();
      mySockets = new ItemHolder<ServerSocket>() {
        @Override
        protected void close(ServerSocket socket) {
          if (! socket.isClosed()) {
            try {
              socket.close();
            }
            catch (IOException e) {
              // ignore
            }
          }
        }
      };
      disconnectTrigger.addListener(mySockets);
    }

    public ServerSocket createServerSocket() throws IOException {
      final ServerSocket socket = myDelegate.createServerSocket();
      mySockets.add(socket);
      return socket;
    }

    public ServerSocket createServerSocket(int port) throws IOException {
      final ServerSocket socket = myDelegate.createServerSocket(port);
      mySockets.add(socket);
      return socket;
    }

    public ServerSocket createServerSocket(int port, int backlog) throws IOException {
      final ServerSocket socket = myDelegate.createServerSocket(port, backlog);
      mySockets.add(socket);
      return socket;
    }

    public ServerSocket createServerSocket(int port, int backlog, InetAddress ifAddress) throws IOException {
      final ServerSocket socket = myDelegate.createServerSocket(port, backlog, ifAddress);
      mySockets.add(socket);
      return socket;
    }

    @Override
    public boolean equals(Object obj) {
      return obj instanceof MyFtpServerSocketFactory;
    }

    @Override
    public int hashCode() {
      return 0;
    }
  }

  /**
   * JSch socket factory that opens a plain connected Socket, registers it, and returns the
   * socket's own streams without wrapping.
   */
  private static class MySftpSocketFactory implements SocketFactory {
    private final ItemHolder<Socket> mySockets;

    public MySftpSocketFactory(EventDispatcher<RemoteConnectionManager.ForceDisconnectListener> disconnectTrigger) {
      mySockets = new ItemHolder<Socket>() {
        @Override
        protected void close(Socket socket) {
          if (! socket.isClosed()) {
            try {
              socket.close();
            }
            catch (IOException e) {
              // ignore
            }
          }
        }
      };
      disconnectTrigger.addListener(mySockets);
    }

    public Socket createSocket(String host, int port) throws IOException {
      final Socket socket = new Socket(host, port);
      mySockets.add(socket);
      return socket;
    }

    public InputStream getInputStream(Socket socket) throws IOException {
      return socket.getInputStream();
    }

    public OutputStream getOutputStream(Socket socket) throws IOException {
      return socket.getOutputStream();
    }

    @Override
    public boolean equals(Object obj) {
      return obj instanceof MySftpSocketFactory;
    }

    @Override
    public int hashCode() {
      return 0;
    }
  }
}
