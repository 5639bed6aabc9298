// Stand-in for commons-vfs 1 (outside library, a patched fork): SftpFileSystemConfigBuilder with the members the deployment parts set
// and that stock 1.0 lacks; the served SFTP provider reads the stock ones (user info, identities, known hosts, ...) from here.
package org.apache.commons.vfs.provider.sftp;

import com.jcraft.jsch.SocketFactory;
import com.jcraft.jsch.UserInfo;
import org.apache.commons.vfs.FileSystemConfigBuilder;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemOptions;

import java.io.File;

public class SftpFileSystemConfigBuilder extends FileSystemConfigBuilder {
  private static final SftpFileSystemConfigBuilder builder = new SftpFileSystemConfigBuilder();
  private static final String PREFIX = SftpFileSystemConfigBuilder.class.getName();

  public static final ProxyType PROXY_HTTP = new ProxyType("http");
  public static final ProxyType PROXY_SOCKS5 = new ProxyType("socks");

  public static final class ProxyType {
    private final String proxyType;

    private ProxyType(String proxyType) {
      this.proxyType = proxyType;
    }

    public boolean equals(Object o) {
      return o instanceof ProxyType && proxyType.equals(((ProxyType)o).proxyType);
    }

    public int hashCode() {
      return proxyType.hashCode();
    }
  }

  public static SftpFileSystemConfigBuilder getInstance() {
    return builder;
  }

  private SftpFileSystemConfigBuilder() {
  }

  @Override
  protected Class getConfigClass() {
    return SftpFileSystem.class;
  }

  public void setUserInfo(FileSystemOptions opts, UserInfo info) {
    setParam(opts, UserInfo.class.getName(), info);
  }

  public UserInfo getUserInfo(FileSystemOptions opts) {
    return (UserInfo)getParam(opts, UserInfo.class.getName());
  }

  public void setKnownHosts(FileSystemOptions opts, File knownHosts) throws FileSystemException {
    setParam(opts, "knownHosts", knownHosts);
  }

  public File getKnownHosts(FileSystemOptions opts) {
    return (File)getParam(opts, "knownHosts");
  }

  public void setIdentities(FileSystemOptions opts, File[] identities) throws FileSystemException {
    setParam(opts, "identities", identities);
  }

  public File[] getIdentities(FileSystemOptions opts) {
    return (File[])getParam(opts, "identities");
  }

  public String getCompression(FileSystemOptions opts) {
    return (String)getParam(opts, "compression");
  }

  public String getStrictHostKeyChecking(FileSystemOptions opts) {
    return (String)getParam(opts, "StrictHostKeyChecking");
  }

  public void setUserDirIsRoot(FileSystemOptions opts, boolean userDirIsRoot) {
    setParam(opts, PREFIX + ".USER_DIR_IS_ROOT", userDirIsRoot ? Boolean.TRUE : Boolean.FALSE);
  }

  public Boolean getUserDirIsRoot(FileSystemOptions opts) {
    return (Boolean)getParam(opts, PREFIX + ".USER_DIR_IS_ROOT");
  }

  public void setTimeout(FileSystemOptions opts, Integer timeout) {
    setParam(opts, PREFIX + ".TIMEOUT", timeout);
  }

  public Integer getTimeout(FileSystemOptions opts) {
    return (Integer)getParam(opts, PREFIX + ".TIMEOUT");
  }

  public String getProxyHost(FileSystemOptions opts) {
    return (String)getParam(opts, PREFIX + ".PROXY_HOST");
  }

  /**
   * Always 0 in this stub, whereas commons-vfs reads the proxy port option and gives 0 only when
   * none is set.
   */
  public int getProxyPort(FileSystemOptions opts) {
    return 0;
  }

  public ProxyType getProxyType(FileSystemOptions opts) {
    return (ProxyType)getParam(opts, PREFIX + ".PROXY_TYPE");
  }

  // The members below are the fork's: the options keep them; the served provider does not read them.

  public void setHomeFolderOverride(FileSystemOptions opts, String homeFolder) {
    setParam(opts, PREFIX + ".HOME_FOLDER_OVERRIDE", homeFolder);
  }

  public void setSftpChannelDecorator(FileSystemOptions opts, Class<?> decorator) {
    setParam(opts, PREFIX + ".CHANNEL_DECORATOR", decorator);
  }

  public void setControlEncoding(FileSystemOptions opts, String encoding) {
    setParam(opts, PREFIX + ".CONTROL_ENCODING", encoding);
  }

  public void setSocketFactory(FileSystemOptions opts, SocketFactory factory) {
    setParam(opts, PREFIX + ".SOCKET_FACTORY", factory);
  }
}
