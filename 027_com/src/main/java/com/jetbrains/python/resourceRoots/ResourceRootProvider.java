/*
 * Keeps, for each content entry of a module, a set of resource-root URLs as virtual file pointers
 * for the content entries editor to work on. reset loads the roots through the subclass hook
 * getResourceRoots and matches each key against the editor's entry URLs. apply writes them back
 * through setResourceRoots. Both apply and isModified go through snapshotRoots, which turns the
 * pointer map back into entry-URL to root-URL lists, so saving and comparing see the same shape.
 * Display texts come from a message bundle, with keys looked up in a lazily decoded string table.
 */
package com.jetbrains.python.resourceRoots;

import com.google.common.collect.FluentIterable;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ui.configuration.actions.ContentEntryEditingAction;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.pointers.VirtualFilePointer;
import com.intellij.openapi.vfs.pointers.VirtualFilePointerManager;
import com.intellij.ui.JBColor;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.python.PythonProBundle;
import com.jetbrains.python.module.PyContentEntriesEditor;
import com.jetbrains.python.module.PyRootTypeProvider;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for content entry resource roots
 */
public abstract class ResourceRootProvider extends PyRootTypeProvider {
  /**
   * Editor-side state: each content entry maps to pointers for its resource root URLs. reset fills
   * it, snapshotRoots reads it, and getRoots hands it out as is, so whatever callers change there
   * is what apply later saves.
   */
  private final MultiMap<ContentEntry, VirtualFilePointer> roots = new MultiMap<>();
/**
 * Packed table filled by the static initializer; decode reads a slot and unpacks it on first use.
 */
private static final String[] encodedStrings;
/**
 * Cache of unpacked strings with one slot per table entry; a null slot means that entry has not
 * been decoded yet.
 */
private static final String[] decodedStrings;
  @Override
  public void reset(@NotNull Disposable disposable, PyContentEntriesEditor contentEntriesEditor, @NotNull Module module) {
    // Clears first so that entries from an earlier reset don't linger; if the hook then returns
    // null, the field stays empty and the editor shows no roots.
    roots.clear();
    // This local shadows the field, which is why the loop below writes through this.roots.
    final MultiMap<String,String> roots = getResourceRoots(module);
    if (roots == null) {
      return;
    }
    for (String rootPath : roots.keySet()) {
      // A key whose URL matches no content entry in the editor is dropped silently, together with
      // all of its root URLs.
      final ContentEntry entry = findContentEntry(rootPath, contentEntriesEditor);
      if (entry != null) {
        for (String url : roots.get(rootPath)) {
          // Each pointer is created under the given disposable, so its lifetime is bound to that
          // disposable rather than to this provider.
          this.roots.putValue(entry, VirtualFilePointerManager.getInstance().create(
            url, disposable, DUMMY_LISTENER));
        }
      }
    }
  }

  /**
   * Linear scan with exact string equality: the first matching entry wins, and URLs that differ
   * only in form, such as a trailing slash, do not match, so null is returned.
   */
  @Nullable
  private static ContentEntry findContentEntry(String url, PyContentEntriesEditor contentEntriesEditor) {
    for (ContentEntry entry : contentEntriesEditor.getContentEntries()) {
      if (entry.getUrl().equals(url)) {
        return entry;
      }
    }
    return null;
  }

  @Override
  public void apply(Module module) {
    // Saves the editor state in the same entry-URL to root-URL form that getResourceRoots returns,
    // so a reset right after apply should rebuild the same map.
    setResourceRoots(snapshotRoots(), module);
  }

  @Nullable
  @Override
  public CustomShortcutSet getShortcut() {
    // Alt+R is the shortcut for marking a folder with this root type.
    return new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.ALT_MASK));
  }

  @Override
  public boolean isModified(Module module) {
    // When the hook returns null, this reports no change whatever the editor holds, while reset in
    // the same case empties the editor state.
    final MultiMap<String, String> rootMap = getResourceRoots(module);
    if (rootMap == null) {
      return false;
    }
    final MultiMap<String, String> currentRootsMap = snapshotRoots();
    // Compares the sets of content-entry URLs first; for example, stored keys {A, B} against
    // editor keys {A} return true without looking at any root URLs.
    if (!Comparing.haveEqualElements(rootMap.keySet(), currentRootsMap.keySet())) {
      return true;
    }
    for (String rootPath : rootMap.keySet()) {
      final Collection<String> urls = rootMap.get(rootPath);
      final Collection<String> currentUrls = currentRootsMap.get(rootPath);
      // Compares the root URLs under one entry with element order ignored, so [u1, u2] and [u2,
      // u1] count as equal.
      if (!Comparing.haveEqualElements(urls, currentUrls)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public MultiMap<ContentEntry, VirtualFilePointer> getRoots() {
    // Returns the live field rather than a copy, so the editing action and other callers change
    // this provider's state directly.
    return roots;
  }

  @Override
  public Icon getIcon() {
    return AllIcons.Modules.ResourcesRoot;
  }

  @NotNull
  @Override
  public String getName() {
    // The bundle key comes from decode; its three constant arguments pick the table slot and seed
    // the unpacking.
    return PythonProBundle.message(decode(1719114120 + (char) -28012, -1719114120 - 26887, (int) 36710804639123L));
  }

  @NotNull
  @Override
  public String getDescription() {
    return PythonProBundle.message(decode(802672680 + 5844, -802672680 - 5106, (int) 20651005413234L));
  }

  @NotNull
  @Override
  public String getRootsGroupTitle() {
    return PythonProBundle.message(decode(-1402842210 - 17673, -1402842210 - 11303, (int) 80469104422680L));
  }

  @NotNull
  @Override
  public Color getRootsGroupColor() {
    // Uses the same value for the light and dark themes, so the group color does not change with
    // the theme.
    return ROOTS_GROUP_COLOR;
  }

  @Override
  public ContentEntryEditingAction createRootEntryEditingAction(JTree tree,
                                                                final Disposable parentDisposable,
                                                                final PyContentEntriesEditor editor,
                                                                final ModifiableRootModel model) {
    // Builds a new action on each call, bound to the given tree, editor and model.
    return new RootEntryEditingAction(tree, parentDisposable, editor, model);
  }

  /**
   * Builds the map with put, which replaces any collection already stored under a key, so if two
   * content entries shared one URL only the roots of the last one visited would be kept.
   */
  private MultiMap<String, String> snapshotRoots() {
    final MultiMap<String, String> result = new MultiMap<>();
    for (ContentEntry entry : roots.keySet()) {
      final Collection<String> allUrls = new ArrayList<>();
      for (VirtualFilePointer pointer : roots.get(entry)) {
        allUrls.add(pointer.getUrl());
      }
      result.put(entry.getUrl(), allUrls);
    }
    return result;
  }

  @Nullable
  protected abstract MultiMap<String,String> getResourceRoots(Module module);

  protected abstract void setResourceRoots(MultiMap<String,String> rootMap, Module module);

  /**
   * Gathers every extension of the provider point that is a ResourceRootProvider, asks each for
   * the module's roots and converts each URL to a local path. Providers that return null are
   * skipped, duplicate paths collapse in the set, and with no matching providers the result is
   * empty.
   */
  @NotNull
  public static Set<String> getAllResourceRoots(@NotNull Module module) {
    Set<String> result = new HashSet<>();
    for (ResourceRootProvider rootProvider : FluentIterable.from(EP_NAME.getExtensionList()).filter(ResourceRootProvider.class).toList()) {
      MultiMap<String, String> roots = rootProvider.getResourceRoots(module);
      if (roots != null) {
        result.addAll(roots.values().stream().map(VfsUtilCore::urlToPath).collect(Collectors.toSet()));
      }
    }
    return result;
  }

  private static final JBColor ROOTS_GROUP_COLOR = new JBColor(0xCE7D03, 0xCE7D03);

  // Looks up and lazily decodes an entry of the packed string table.
private static String decode(int indexKey, int seedKey, int salt) {
    // Slot index: indexKey XOR salt XOR the fixed constant, with the low 16 bits kept.
    int index = (indexKey ^ salt ^ 0x618f) & 65535;
    // Each slot is decoded once; later calls return the interned string from the cache.
    if (decodedStrings[index] == null) {
    char[] c = encodedStrings[index].toCharArray();
    int o = 0;
    // The low byte of the first encoded character selects a base offset from this fixed 256-way
    // table.
    switch (c[0] & 255) {
    case 0:
 o = 144;break;
    case 1:
 o = 113;break;
    case 2:
 o = 250;break;
    case 3:
 o = 136;break;
    case 4:
 o = 192;break;
    case 5:
 o = 70;break;
    case 6:
 o = 65;break;
    case 7:
 o = 2;break;
    case 8:
 o = 143;break;
    case 9:
 o = 43;break;
    case 10:
 o = 153;break;
    case 11:
 o = 42;break;
    case 12:
 o = 101;break;
    case 13:
 o = 11;break;
    case 14:
 o = 182;break;
    case 15:
 o = 39;break;
    case 16:
 o = 13;break;
    case 17:
 o = 77;break;
    case 18:
 o = 134;break;
    case 19:
 o = 80;break;
    case 20:
 o = 103;break;
    case 21:
 o = 172;break;
    case 22:
 o = 174;break;
    case 23:
 o = 58;break;
    case 24:
 o = 255;break;
    case 25:
 o = 10;break;
    case 26:
 o = 231;break;
    case 27:
 o = 237;break;
    case 28:
 o = 150;break;
    case 29:
 o = 47;break;
    case 30:
 o = 91;break;
    case 31:
 o = 52;break;
    case 32:
 o = 193;break;
    case 33:
 o = 22;break;
    case 34:
 o = 224;break;
    case 35:
 o = 249;break;
    case 36:
 o = 251;break;
    case 37:
 o = 84;break;
    case 38:
 o = 252;break;
    case 39:
 o = 79;break;
    case 40:
 o = 99;break;
    case 41:
 o = 207;break;
    case 42:
 o = 246;break;
    case 43:
 o = 175;break;
    case 44:
 o = 64;break;
    case 45:
 o = 213;break;
    case 46:
 o = 156;break;
    case 47:
 o = 116;break;
    case 48:
 o = 51;break;
    case 49:
 o = 145;break;
    case 50:
 o = 168;break;
    case 51:
 o = 245;break;
    case 52:
 o = 9;break;
    case 53:
 o = 191;break;
    case 54:
 o = 55;break;
    case 55:
 o = 75;break;
    case 56:
 o = 123;break;
    case 57:
 o = 201;break;
    case 58:
 o = 4;break;
    case 59:
 o = 18;break;
    case 60:
 o = 17;break;
    case 61:
 o = 19;break;
    case 62:
 o = 205;break;
    case 63:
 o = 97;break;
    case 64:
 o = 82;break;
    case 65:
 o = 141;break;
    case 66:
 o = 226;break;
    case 67:
 o = 26;break;
    case 68:
 o = 32;break;
    case 69:
 o = 184;break;
    case 70:
 o = 128;break;
    case 71:
 o = 38;break;
    case 72:
 o = 109;break;
    case 73:
 o = 56;break;
    case 74:
 o = 90;break;
    case 75:
 o = 210;break;
    case 76:
 o = 160;break;
    case 77:
 o = 234;break;
    case 78:
 o = 235;break;
    case 79:
 o = 61;break;
    case 80:
 o = 219;break;
    case 81:
 o = 211;break;
    case 82:
 o = 76;break;
    case 83:
 o = 151;break;
    case 84:
 o = 45;break;
    case 85:
 o = 95;break;
    case 86:
 o = 164;break;
    case 87:
 o = 147;break;
    case 88:
 o = 107;break;
    case 89:
 o = 188;break;
    case 90:
 o = 23;break;
    case 91:
 o = 217;break;
    case 92:
 o = 142;break;
    case 93:
 o = 16;break;
    case 94:
 o = 78;break;
    case 95:
 o = 49;break;
    case 96:
 o = 119;break;
    case 97:
 o = 206;break;
    case 98:
 o = 162;break;
    case 99:
 o = 117;break;
    case 100:
 o = 229;break;
    case 101:
 o = 243;break;
    case 102:
 o = 166;break;
    case 103:
 o = 125;break;
    case 104:
 o = 86;break;
    case 105:
 o = 204;break;
    case 106:
 o = 223;break;
    case 107:
 o = 74;break;
    case 108:
 o = 149;break;
    case 109:
 o = 92;break;
    case 110:
 o = 221;break;
    case 111:
 o = 178;break;
    case 112:
 o = 133;break;
    case 113:
 o = 110;break;
    case 114:
 o = 130;break;
    case 115:
 o = 228;break;
    case 116:
 o = 15;break;
    case 117:
 o = 127;break;
    case 118:
 o = 181;break;
    case 119:
 o = 33;break;
    case 120:
 o = 29;break;
    case 121:
 o = 7;break;
    case 122:
 o = 212;break;
    case 123:
 o = 83;break;
    case 124:
 o = 227;break;
    case 125:
 o = 111;break;
    case 126:
 o = 93;break;
    case 127:
 o = 194;break;
    case 128:
 o = 104;break;
    case 129:
 o = 132;break;
    case 130:
 o = 242;break;
    case 131:
 o = 20;break;
    case 132:
 o = 167;break;
    case 133:
 o = 236;break;
    case 134:
 o = 240;break;
    case 135:
 o = 100;break;
    case 136:
 o = 233;break;
    case 137:
 o = 25;break;
    case 138:
 o = 155;break;
    case 139:
 o = 57;break;
    case 140:
 o = 131;break;
    case 141:
 o = 248;break;
    case 142:
 o = 139;break;
    case 143:
 o = 209;break;
    case 144:
 o = 60;break;
    case 145:
 o = 140;break;
    case 146:
 o = 0;break;
    case 147:
 o = 185;break;
    case 148:
 o = 138;break;
    case 149:
 o = 67;break;
    case 150:
 o = 200;break;
    case 151:
 o = 121;break;
    case 152:
 o = 50;break;
    case 153:
 o = 202;break;
    case 154:
 o = 230;break;
    case 155:
 o = 88;break;
    case 156:
 o = 68;break;
    case 157:
 o = 81;break;
    case 158:
 o = 62;break;
    case 159:
 o = 72;break;
    case 160:
 o = 215;break;
    case 161:
 o = 158;break;
    case 162:
 o = 198;break;
    case 163:
 o = 124;break;
    case 164:
 o = 14;break;
    case 165:
 o = 27;break;
    case 166:
 o = 135;break;
    case 167:
 o = 87;break;
    case 168:
 o = 180;break;
    case 169:
 o = 63;break;
    case 170:
 o = 177;break;
    case 171:
 o = 220;break;
    case 172:
 o = 112;break;
    case 173:
 o = 6;break;
    case 174:
 o = 54;break;
    case 175:
 o = 37;break;
    case 176:
 o = 241;break;
    case 177:
 o = 21;break;
    case 178:
 o = 186;break;
    case 179:
 o = 31;break;
    case 180:
 o = 165;break;
    case 181:
 o = 170;break;
    case 182:
 o = 244;break;
    case 183:
 o = 253;break;
    case 184:
 o = 44;break;
    case 185:
 o = 148;break;
    case 186:
 o = 8;break;
    case 187:
 o = 195;break;
    case 188:
 o = 5;break;
    case 189:
 o = 89;break;
    case 190:
 o = 199;break;
    case 191:
 o = 187;break;
    case 192:
 o = 46;break;
    case 193:
 o = 59;break;
    case 194:
 o = 1;break;
    case 195:
 o = 239;break;
    case 196:
 o = 146;break;
    case 197:
 o = 173;break;
    case 198:
 o = 126;break;
    case 199:
 o = 35;break;
    case 200:
 o = 247;break;
    case 201:
 o = 36;break;
    case 202:
 o = 197;break;
    case 203:
 o = 137;break;
    case 204:
 o = 208;break;
    case 205:
 o = 183;break;
    case 206:
 o = 254;break;
    case 207:
 o = 96;break;
    case 208:
 o = 28;break;
    case 209:
 o = 12;break;
    case 210:
 o = 73;break;
    case 211:
 o = 176;break;
    case 212:
 o = 34;break;
    case 213:
 o = 3;break;
    case 214:
 o = 48;break;
    case 215:
 o = 105;break;
    case 216:
 o = 41;break;
    case 217:
 o = 179;break;
    case 218:
 o = 216;break;
    case 219:
 o = 120;break;
    case 220:
 o = 102;break;
    case 221:
 o = 232;break;
    case 222:
 o = 106;break;
    case 223:
 o = 108;break;
    case 224:
 o = 189;break;
    case 225:
 o = 40;break;
    case 226:
 o = 69;break;
    case 227:
 o = 214;break;
    case 228:
 o = 222;break;
    case 229:
 o = 218;break;
    case 230:
 o = 163;break;
    case 231:
 o = 30;break;
    case 232:
 o = 122;break;
    case 233:
 o = 190;break;
    case 234:
 o = 225;break;
    case 235:
 o = 53;break;
    case 236:
 o = 161;break;
    case 237:
 o = 238;break;
    case 238:
 o = 169;break;
    case 239:
 o = 24;break;
    case 240:
 o = 129;break;
    case 241:
 o = 203;break;
    case 242:
 o = 152;break;
    case 243:
 o = 154;break;
    case 244:
 o = 94;break;
    case 245:
 o = 98;break;
    case 246:
 o = 159;break;
    case 247:
 o = 66;break;
    case 248:
 o = 114;break;
    case 249:
 o = 115;break;
    case 250:
 o = 171;break;
    case 251:
 o = 196;break;
    case 252:
 o = 71;break;
    case 253:
 o = 85;break;
    case 254:
 o = 118;break;
    case 255:
 o = 157;break;
    }
    int base = o;
    // seedKey XOR salt provides two seed bytes, one for even positions and one for odd positions.
    int is = seedKey ^ salt;
    int z1 = is & 255;
    // Subtracts the base and brings the result into 0..255; for example, seed byte 10 with base
    // 144 gives -134, and adding 256 gives 122.
    int v1 = (z1 - base) % 256;
    if (v1 < 0) v1 += 256;
    // The second seed byte is bits 8 to 15, shifted down to the range 0..255.
    int z2 = (is & 65535) >>> 8;
    int v2 = (z2 - base) % 256;
    if (v2 < 0) v2 += 256;
    // Characters at even and odd positions are unpacked with two independent running keys, each
    // updated from the character it just produced.
    for (int i = 0; i < c.length; i++) {
    if (i % 2 == 0) {
    c[i] = (char) (c[i] ^ v1);
    // Next key: the old key shifted left 5 ORed with it shifted right 3, XORed with the decoded
    // character and masked to a byte; for example, key 1 with a decoded character 0 gives 32.
    int q = v1 << 5 | v1 >>> 3;
    q = q ^ c[i];
    q = q & 255;
    v1 = q;
    } else {
    c[i] = (char) (c[i] ^ v2);
    int q = v2 << 5 | v2 >>> 3;
    q = q ^ c[i];
    q = q & 255;
    v2 = q;
    }
    }
    // Interning lets repeated lookups and equal strings share one instance.
    decodedStrings[index] = new String(c).intern();
    }
    return decodedStrings[index];
  }

  // Unpacks the length-prefixed string table read by decode.
  static {
  // Fills up to 16 slots from chunks. The first chunk has a fixed length, and each later chunk's
  // length is the character just after the previous chunk, which is why pos starts at -1 and is
  // incremented before each read.
  String[] strings = new String[16];
  int count = 0;
  String data = "";
  int dataLength = data.length();
  int chunkLength = 21;
  int pos = -1;
  boolean secondPart = false;
  for (; ; ) {
    pos++;
    char[] d = data.substring(pos, pos + chunkLength).toCharArray();
    for (int i = 0; i < d.length; i++) {
      // Each character is XORed with a key from a seven-value cycle chosen by its position within
      // the chunk.
      switch (i % 7) {
        case 0: d[i] ^= 43; continue;
        case 1: d[i] ^= 61; continue;
        case 2: d[i] ^= 79; continue;
        case 3: d[i] ^= 34; continue;
        case 4: d[i] ^= 64; continue;
        case 5: d[i] ^= 85; continue;
        default: d[i] ^= 95; continue;
      }
    }
    strings[count++] = new String(d).intern();
    pos += chunkLength;
    // While characters remain, the next length character is read and the loop continues; once the
    // first source runs out, the loop switches once to the second source with a new starting chunk
    // length, and stops when that one is exhausted too.
    if (pos < dataLength) {
      chunkLength = data.charAt(pos);
      continue;
    }
    if (secondPart) {
      break;
    }
    secondPart = true;
    data = "";
    dataLength = data.length();
    chunkLength = 5;
    pos = -1;
  }
  encodedStrings = strings;
  decodedStrings = new String[16];
  }

  public static int C;
}
