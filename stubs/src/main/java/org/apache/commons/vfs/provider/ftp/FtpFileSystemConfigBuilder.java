// Stand-in for commons-vfs 1 (outside library, a patched fork): FtpFileSystemConfigBuilder with the members the deployment parts set
// and that stock 1.0 lacks; the served FTP provider reads the stock ones (passive mode, data timeout, ...) from here.
package org.apache.commons.vfs.provider.ftp;

import org.apache.commons.net.ftp.parser.FTPFileEntryParserFactory;
import org.apache.commons.vfs.FileSystemConfigBuilder;
import org.apache.commons.vfs.FileSystemOptions;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;

public class FtpFileSystemConfigBuilder extends FileSystemConfigBuilder {
  private static final FtpFileSystemConfigBuilder builder = new FtpFileSystemConfigBuilder();
  private static final String PREFIX = FtpFileSystemConfigBuilder.class.getName();

  public static FtpFileSystemConfigBuilder getInstance() {
    return builder;
  }

  private FtpFileSystemConfigBuilder() {
  }

  @Override
  protected Class getConfigClass() {
    return FtpFileSystem.class;
  }

  public void setEntryParserFactory(FileSystemOptions opts, FTPFileEntryParserFactory factory) {
    setParam(opts, FTPFileEntryParserFactory.class.getName(), factory);
  }

  public FTPFileEntryParserFactory getEntryParserFactory(FileSystemOptions opts) {
    return (FTPFileEntryParserFactory)getParam(opts, FTPFileEntryParserFactory.class.getName());
  }

  /**
   * Stock 1.0 also has setEntryParser, which this stub lacks, so through this class nothing sets
   * this key and it reads null.
   */
  public String getEntryParser(FileSystemOptions opts) {
    return (String)getParam(opts, PREFIX + ".KEY");
  }

  public void setPassiveMode(FileSystemOptions opts, boolean passiveMode) {
    setParam(opts, PREFIX + ".PASSIVE", passiveMode ? Boolean.TRUE : Boolean.FALSE);
  }

  public Boolean getPassiveMode(FileSystemOptions opts) {
    return (Boolean)getParam(opts, PREFIX + ".PASSIVE");
  }

  public void setUserDirIsRoot(FileSystemOptions opts, boolean userDirIsRoot) {
    setParam(opts, PREFIX + ".USER_DIR_IS_ROOT", userDirIsRoot ? Boolean.TRUE : Boolean.FALSE);
  }

  public Boolean getUserDirIsRoot(FileSystemOptions opts) {
    return (Boolean)getParam(opts, PREFIX + ".USER_DIR_IS_ROOT");
  }

  public void setDataTimeout(FileSystemOptions opts, Integer dataTimeout) {
    setParam(opts, PREFIX + ".DATA_TIMEOUT", dataTimeout);
  }

  public Integer getDataTimeout(FileSystemOptions opts) {
    return (Integer)getParam(opts, PREFIX + ".DATA_TIMEOUT");
  }

  /**
   * Stock 1.0 has setters for this option and the four below; this stub has none, so through this
   * class each of them reads null.
   */
  public String getServerLanguageCode(FileSystemOptions opts) {
    return (String)getParam(opts, PREFIX + ".SERVER_LANGUAGE_CODE");
  }

  public String getDefaultDateFormat(FileSystemOptions opts) {
    return (String)getParam(opts, PREFIX + ".DEFAULT_DATE_FORMAT");
  }

  public String getRecentDateFormat(FileSystemOptions opts) {
    return (String)getParam(opts, PREFIX + ".RECENT_DATE_FORMAT");
  }

  public String getServerTimeZoneId(FileSystemOptions opts) {
    return (String)getParam(opts, PREFIX + ".SERVER_TIME_ZONE_ID");
  }

  public String[] getShortMonthNames(FileSystemOptions opts) {
    return (String[])getParam(opts, PREFIX + ".SHORT_MONTH_NAMES");
  }

  // The members below are the fork's: the options keep them; the served provider does not read them.

  public void setSoTimeout(FileSystemOptions opts, int soTimeout) {
    setParam(opts, PREFIX + ".SO_TIMEOUT", soTimeout);
  }

  public void setShowHiddenFiles(FileSystemOptions opts, boolean showHiddenFiles) {
    setParam(opts, PREFIX + ".SHOW_HIDDEN_FILES", showHiddenFiles ? Boolean.TRUE : Boolean.FALSE);
  }

  public void setHomeFolderOverride(FileSystemOptions opts, String homeFolder) {
    setParam(opts, PREFIX + ".HOME_FOLDER_OVERRIDE", homeFolder);
  }

  public void setCompatibleMode(FileSystemOptions opts, boolean compatibleMode) {
    setParam(opts, PREFIX + ".COMPATIBLE_MODE", compatibleMode ? Boolean.TRUE : Boolean.FALSE);
  }

  public void setControlEncoding(FileSystemOptions opts, String encoding) {
    setParam(opts, PREFIX + ".CONTROL_ENCODING", encoding);
  }

  public void setSocketFactory(FileSystemOptions opts, SocketFactory factory) {
    setParam(opts, PREFIX + ".SOCKET_FACTORY", factory);
  }

  public void setServerSocketFactory(FileSystemOptions opts, ServerSocketFactory factory) {
    setParam(opts, PREFIX + ".SERVER_SOCKET_FACTORY", factory);
  }
}
