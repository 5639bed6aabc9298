// Stand-in for commons-vfs 1 (outside library): the WebDAV options builder, which the served 1.0 jar does not carry.
package org.apache.commons.vfs.provider.webdav;

import org.apache.commons.vfs.FileSystemConfigBuilder;
import org.apache.commons.vfs.FileSystemOptions;
import org.apache.commons.vfs.provider.http.HttpFileSystemConfigBuilder;

public class WebdavFileSystemConfigBuilder extends HttpFileSystemConfigBuilder {
  private static final WebdavFileSystemConfigBuilder builder = new WebdavFileSystemConfigBuilder();

  public static HttpFileSystemConfigBuilder getInstance() {
    return builder;
  }

  public void setCreatorName(FileSystemOptions opts, String creatorName) {
    setParam(opts, "creatorName", creatorName);
  }
}
