/*
 * Loads a coverage XML report into the IDE's ProjectData model. loadCoverageData first gathers
 * candidate source roots: the lines of a ".syspath.txt" file beside the data file, plus each
 * module root of the suite's project when one is known. It then streams the XML through a SAX
 * handler. For each "class" element the handler collects line hits, resolves the reported filename
 * to a local file (through the path mappings from setMappingSettings when set), and stores a line
 * array indexed by line number. A parse error returns whatever was gathered so far, while any
 * other failure yields an empty ProjectData.
 */
package com.jetbrains.python.coverage;

import com.google.common.collect.Lists;
import com.intellij.coverage.CoverageEngine;
import com.intellij.coverage.CoverageRunner;
import com.intellij.coverage.CoverageSuite;
import com.intellij.coverage.SimpleCoverageAnnotator;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.rt.coverage.data.ClassData;
import com.intellij.rt.coverage.data.LineData;
import com.intellij.rt.coverage.data.ProjectData;
import com.jetbrains.appengine.util.FileUtil;
import com.jetbrains.python.debugger.remote.PyPathMappingSettings;
import com.jetbrains.python.psi.resolve.RootVisitor;
import com.jetbrains.python.psi.resolve.RootVisitorHost;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class PyCoverageRunner extends CoverageRunner {

  private static final Logger logger = Logger.getInstance(PyCoverageRunner.class);

  /**
   * When null, reported filenames are used as written. It is read when loadCoverageData builds its
   * parser, so it must be set before loading to affect that load.
   */
  private PyPathMappingSettings mappingSettings = null;

  public void setMappingSettings(PyPathMappingSettings mappingSettings) {
    this.mappingSettings = mappingSettings;
  }

  @Override
  public ProjectData loadCoverageData(@NotNull final File sessionDataFile, @Nullable final CoverageSuite baseCoverageSuite) {
    try {
      // When a reported filename does not exist as given, roots are tried in list order: sys.path
      // entries first, then the project's module roots.
      final List<String> paths = loadSysPath(sessionDataFile);
      if (baseCoverageSuite != null && baseCoverageSuite.getProject() != null) {
        paths.addAll(projectPaths(baseCoverageSuite.getProject()));
      }
      final PyCoverageXmlOutputParser parser = new PyCoverageXmlOutputParser(paths, mappingSettings);

      String xmlPath = sessionDataFile.getAbsolutePath();
      // For example, a data file "/tmp/cov/run1" is read from "/tmp/cov/run1.xml", while a path
      // already ending in ".xml" is used unchanged.
      if (!xmlPath.endsWith(".xml")) xmlPath = xmlPath + ".xml";
      logger.info("Loading coverage data from "+xmlPath);

      final FileReader inputStream = new FileReader(xmlPath);

      try {
        final XMLReader xmlReader = XMLReaderFactory.createXMLReader();
        // external entities resolve to nothing
        xmlReader.setEntityResolver(new EntityResolver() {
          @Override
          public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
            return new InputSource(new StringReader(""));
          }
        });
        xmlReader.setContentHandler(parser);
        xmlReader.parse(new InputSource(inputStream));

        return parser.getProjectInfo();
      } catch (SAXParseException e) {
        logger.warn("Exception during parsing coverage results", e);
        // Classes whose end tag was already seen stay in the result, so a truncated report still
        // yields partial coverage.
        return parser.getProjectInfo();
      } finally {
	      // Closing in finally releases the reader on both return paths; an exception from close
	      // falls into the outer catch and an empty ProjectData is returned.
	      inputStream.close();
      }
    } catch (Exception e) {
      logger.error("Can't process coverage data output" + e.getMessage(), e);
    }
    // Reached only when something above threw, such as a missing XML file or a non-numeric line
    // attribute failing parseInt inside the handler.
    return new ProjectData();
  }

  /**
   * Collects the absolute path of every root the visitor reports for each module and adds a
   * trailing slash when missing, e.g. "/home/p/src" becomes "/home/p/src/". Returning true from
   * visitRoot keeps the visit going over the remaining roots.
   */
  private static List<String> projectPaths(@NotNull Project project) {
    final ArrayList<String> paths = Lists.newArrayList();
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      RootVisitorHost.visitRoots(module, true, new RootVisitor() {
        @Override
        public boolean visitRoot(VirtualFile root, Module rootModule, Sdk sdk, boolean isModuleSource) {
          final File file = VfsUtilCore.virtualToIoFile(root);
          final String rootPath = file.getAbsolutePath();
          if (!rootPath.endsWith("/")) {
            paths.add(rootPath+"/");
          }
          else {
            paths.add(rootPath);
          }
          return true;
        }
      });
    }
    return paths;
  }

  /**
   * Reads one path per line from "<data file>.syspath.txt". Any failure is logged and an empty
   * list is returned, so loading continues without these roots.
   */
  private static List<String> loadSysPath(@NotNull File sessionDataFile) throws IOException {
    try {
      return FileUtil.loadLines(new File(sessionDataFile.getAbsolutePath() + ".syspath.txt"));
    }
    catch (Exception e) {
      logger.warn("Can't load syspath file", e);
      return Lists.newArrayList();
    }
  }

  @Override
  public String getPresentableName() {
    return "Python";
  }

  @Override
  public String getId() {
    return "coverage.py";
  }

  @Override
  public String getDataFileExtension() {
    return "xml";
  }

  @Override
  public boolean acceptsCoverageEngine(@NotNull final CoverageEngine coverageEngine) {
    // Ties this runner to suites produced by PyCoverageEngine only.
    return coverageEngine instanceof PyCoverageEngine;
  }

  /**
   * SAX handler whose per-element state is currentFilename and currentLines, both reset at each
   * class start tag. Line elements are expected only inside a class element, because currentLines
   * is created there.
   */
  private static final class PyCoverageXmlOutputParser extends DefaultHandler {

    final ProjectData myProjectInfo = new ProjectData();

    private String currentFilename;
    private List<LineData> currentLines;

    private List<String> sourceRoots;

    private PyPathMappingSettings mappingSettings;

    public PyCoverageXmlOutputParser(List<String> paths,
                                     PyPathMappingSettings mappingSettings) {
      this.sourceRoots = paths;
      this.mappingSettings = mappingSettings;
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes atts) throws SAXException {
      if ("class".equals(localName)) {
        currentFilename = atts.getValue("filename");
        currentLines = Lists.newArrayList();
      }
      else if ("line".equals(localName)) {
        final LineData lineData = new LineData(Integer.parseInt(atts.getValue("number")), "");
        lineData.setHits(Integer.parseInt(atts.getValue("hits")));
        currentLines.add(lineData);
      }
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName) throws SAXException {
      if ("class".equals(localName)) {
        // Resolution order: the filename as reported (or its mapped local form). If that does not
        // exist, each source root joined with the filename is tried in turn, stopping at the first
        // existing file. For example, "pkg/mod.py" with roots ["/usr/lib/py/", "/home/p/src/"]
        // tries "/usr/lib/py/pkg/mod.py" and then "/home/p/src/pkg/mod.py". If none exists, the
        // last candidate tried is kept.
        File fileToGet = new File(currentFilename);
        if (mappingSettings != null) fileToGet = new File(mappingSettings.convertToLocal(currentFilename));
        if (!fileToGet.exists()) {
          // try to resolve the file against the known source roots
          for (String sourceRoot : sourceRoots) {
            fileToGet = new File(sourceRoot, currentFilename);
            if (mappingSettings != null) fileToGet = new File(mappingSettings.convertToLocal(fileToGet.getPath()));
            if (fileToGet.exists()) break;
          }
        }
        // Entries are keyed by the normalized absolute path. A second class element resolving to
        // the same file reuses its ClassData, and setLines replaces the earlier lines.
        final ClassData cd =
          myProjectInfo.getOrCreateClassData(SimpleCoverageAnnotator.getFilePath(fileToGet.getAbsolutePath()));
        int maxLine = 0;
        for (LineData line : currentLines) {
          if (line.getLineNumber() > maxLine) maxLine = line.getLineNumber();
        }
        final LineData[] lines = new LineData[maxLine + 1];
        for (LineData line : currentLines) {
          lines[line.getLineNumber()] = line;
        }
        cd.setLines(lines);
      }
    }

    public ProjectData getProjectInfo() {
      return myProjectInfo;
    }
  }
}
