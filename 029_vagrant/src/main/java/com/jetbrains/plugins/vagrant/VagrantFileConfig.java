/*
 * Reads a Vagrantfile as Ruby source with the JRuby parser and walks its syntax tree to pull out
 * shared-folder mappings and machine names. Each public query loads and parses the file again, so
 * results follow the file's current content and nothing is cached between calls. Mappings come
 * only from share_folder calls whose guest and host arguments are string literals. addMapping then
 * resolves "." to the Vagrantfile's folder and drops hosts that do not exist on disk. findInFolder
 * builds an instance only when a regular file with that name is present.
 */
package com.jetbrains.plugins.vagrant;

import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.PathMappingSettings;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.jrubyparser.Parser;
import org.jrubyparser.ast.ArrayNode;
import org.jrubyparser.ast.CallNode;
import org.jrubyparser.ast.Node;
import org.jrubyparser.ast.StrNode;
import org.jrubyparser.ast.SymbolNode;
import org.jrubyparser.parser.ParserConfiguration;
import org.jrubyparser.rewriter.ReWriteVisitor;

public class VagrantFileConfig {
  public static final String VAGRANTFILE = "Vagrantfile";

  private final File myFile;

  public VagrantFileConfig(File file) {
    myFile = file;
  }

  @Nullable
  public PathMappingSettings getCustomMappings() {
    try {
      String content = FileUtil.loadFile(myFile);
      // An empty file yields null rather than an empty mapping set, the same as an unreadable or
      // unparsable one.
      if (StringUtil.isEmpty(content)) return null;
      return mappingsFromContent(myFile.getPath(), content);
    }
    catch (Exception e) {
      // Any read or parse failure, such as a Ruby syntax error, is reported as null, so callers
      // simply skip custom mappings.
      return null;
    }
  }

  private PathMappingSettings mappingsFromContent(String file, String content) {
    final PathMappingSettings mappings = new PathMappingSettings();
    Parser parser = new Parser();
    Node node = parser.parse(file, new StringReader(content), new ParserConfiguration());
    // Only visitCallNode is overridden; the rewriter writes into a throwaway StringWriter and
    // serves here purely as a tree walker.
    ReWriteVisitor visitor = new ReWriteVisitor(new StringWriter(), content) {
      @Override
      public Object visitCallNode(CallNode node) {
        // A share_folder call is consumed without descending into its arguments, while every other
        // call goes to super so that nested blocks are still searched.
        if ("share_folder".equals(node.getName())) {
          if (node.getArgsNode() instanceof ArrayNode) {
            List nodes = ((ArrayNode) node.getArgsNode()).childNodes();
            // Arguments are read as (name, guest path, host path): share_folder "v-data", "/data",
            // "../data" maps ../data on the host to /data on the guest. Calls whose paths are not
            // plain string literals, such as variables, are ignored.
            if (nodes.size() >= 3 && nodes.get(1) instanceof StrNode && nodes.get(2) instanceof StrNode) {
              StrNode guest = (StrNode) nodes.get(1);
              StrNode host = (StrNode) nodes.get(2);
              addMapping(mappings, host.getValue(), guest.getValue());
            }
          }
        } else {
          super.visitCallNode(node);
        }
        return null;
      }
    };
    node.accept(visitor);
    return mappings;
  }

  /**
   * The names of the machines that config.vm.define declares, in file order; empty for a single-machine Vagrantfile,
   * null when the file can't be read or parsed.
   */
  @Nullable
  public List<String> getMachineConfigurationNames() {
    try {
      String content = FileUtil.loadFile(myFile);
      final List<String> names = new ArrayList<String>();
      Node node = new Parser().parse(myFile.getPath(), new StringReader(content), new ParserConfiguration());
      node.accept(new ReWriteVisitor(new StringWriter(), content) {
        @Override
        public Object visitCallNode(CallNode node) {
          if ("define".equals(node.getName()) && node.getArgsNode() instanceof ArrayNode) {
            List<Node> args = node.getArgsNode().childNodes();
            if (!args.isEmpty() && args.get(0) instanceof StrNode) {
              names.add(((StrNode) args.get(0)).getValue());
            } else if (!args.isEmpty() && args.get(0) instanceof SymbolNode) {
              names.add(((SymbolNode) args.get(0)).getName());
            }
          }
          // The walk also continues into define calls, so defines nested inside a define block are
          // collected too.
          return super.visitCallNode(node);
        }
      });
      return names;
    }
    catch (Exception e) {
      return null;
    }
  }

  private void addMapping(PathMappingSettings mappings, String hostValue, String guestValue) {
    // "." means the Vagrantfile's own folder, so it is replaced by that folder's path.
    if (".".equals(hostValue)) {
      hostValue = myFile.getParent();
    }
    // Host paths that do not exist are dropped without notice.
    if (new File(hostValue).exists()) {
      mappings.addMapping(hostValue, guestValue);
    }
  }

  @Nullable
  public static VagrantFileConfig findInFolder(String folder) {
    File vagrantfile = new File(folder, VAGRANTFILE);
    // Both checks are needed, so that a directory named Vagrantfile does not count.
    if (vagrantfile.exists() && vagrantfile.isFile()) {
      return new VagrantFileConfig(vagrantfile);
    }

    return null;
  }
}
