// Stand-in for commons-vfs 1 (outside library, a patched fork): the HTTP options builder with the socket timeout that stock 1.0 lacks.
package org.apache.commons.vfs.provider.http;

import org.apache.commons.vfs.FileSystemConfigBuilder;
import org.apache.commons.vfs.FileSystemOptions;
import org.apache.commons.vfs.UserAuthenticator;

public class HttpFileSystemConfigBuilder extends FileSystemConfigBuilder {
  private static final HttpFileSystemConfigBuilder builder = new HttpFileSystemConfigBuilder();

  public static HttpFileSystemConfigBuilder getInstance() {
    return builder;
  }

  protected HttpFileSystemConfigBuilder() {
  }

  @Override
  protected Class getConfigClass() {
    return HttpFileSystem.class;
  }

  public String getUrlCharset(FileSystemOptions opts) {
    return (String)getParam(opts, "urlCharset");
  }

  public String getProxyHost(FileSystemOptions opts) {
    return (String)getParam(opts, "proxyHost");
  }

  /**
   * Always 0 in this stub, whereas commons-vfs reads the proxyPort option and gives 0 only when it
   * is unset.
   */
  public int getProxyPort(FileSystemOptions opts) {
    return 0;
  }

  public UserAuthenticator getProxyAuthenticator(FileSystemOptions opts) {
    return (UserAuthenticator)getParam(opts, "proxyAuthenticator");
  }

  public void setSocketTimeout(FileSystemOptions opts, int timeout) {
    setParam(opts, "socketTimeout", timeout);
  }
}
