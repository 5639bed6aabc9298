/*
 * Builds a static table of CSS property descriptors from bundled XML resources, one file per CSS
 * version, when the class initializes. Each property element becomes a descriptor whose value tree
 * is built recursively from its single child element. The vtype attribute picks each node's value
 * class, and the min, max, type, prefix and refname attributes tune it. All files load in a fixed
 * order into one shared map keyed by property name, so a later file replaces an earlier entry of
 * the same name. Lookups fall back from a vendor-prefixed name to the unprefixed one, and helpers
 * list property names and known value strings.
 */
package com.intellij.psi.css.impl.util.table;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.CssTermType;
import com.intellij.psi.css.impl.CssTermTypes;
import com.intellij.psi.css.impl.util.CssDocumentationProvider;
import com.intellij.psi.css.impl.util.completion.AngleUserLookup;
import com.intellij.psi.css.impl.util.completion.AttrUserLookup;
import com.intellij.psi.css.impl.util.completion.CounterUserLookup;
import com.intellij.psi.css.impl.util.completion.FrequencyUserLookup;
import com.intellij.psi.css.impl.util.completion.LengthUserLookup;
import com.intellij.psi.css.impl.util.completion.PercentageUserLookup;
import com.intellij.psi.css.impl.util.completion.ShapeUserLookup;
import com.intellij.psi.css.impl.util.completion.TimeUserLookup;
import com.intellij.psi.css.impl.util.completion.UriUserLookup;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xml.util.ColorSampleLookupValue;

import gnu.trove.THashMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CssElementDescriptorFactory {
  private static final Logger LOG = Logger
    .getInstance("#com.intellij.psi.css.impl.util.table.CssElementDescriptorFactory");

  /**
   * Checked in this order by the vendor helpers; none of these is a prefix of another, so at most
   * one can match a given name.
   */
  @NonNls
  private static final String[] VENDOR_SPECIFIC_ELEMENT_PREFIXES = new String[]{"-moz-", "-ms-", "-webkit-", "-o-", "-khtml-"};

  /**
   * Shared name-to-descriptor map, created by the first load that gets past parsing and filled by
   * every later successful load.
   */
  private static Map<String, CssPropertyDescriptorImpl> myDescriptorMap;

  @NonNls
  private static final String FILE_NAME = "csstable.xml";
  @NonNls
  private static final String CSS3_FILE_NAME = "css3table.xml";
  @NonNls
  private static final String CSS3_MOZILLA_FILE_NAME = "css3mozillatable.xml";
  @NonNls
  private static final String CSS3_SAFARI_FILE_NAME = "css3safaritable.xml";
  @NonNls
  private static final String CSS3_OPERA_FILE_NAME = "css3operatable.xml";
  @NonNls
  public static final String BASE_HELP_REF_ATTRIBUTE = "baseHelpRef";
  @NonNls
  public static final String FONT_FAMILY_PROPERTY = "font-family";
  @NonNls
  public static final String VOICE_FAMILY_PROPERTY = "voice-family";
  @NonNls
  public static final String PROPERTY_NAME_ATTRIBUTE = "name";
  @NonNls
  public static final String INITIAL_VALUE_ATTRIBUTE = "initialValue";
  @NonNls
  public static final String APPLIES_TO_ATTRIBUTE = "appliesTo";
  @NonNls
  public static final String INHERITED_ATTRIBUTE = "inherited";
  @NonNls
  public static final String PERCENTAGE_ATTRIBUTE = "percentage";
  @NonNls
  public static final String MEDIA_GROUP_ATTRIBUTE = "mediaGroup";
  @NonNls
  public static final String HELP_REF_ATTRIBUTE = "helpRef";

  @NonNls
  public static final String DO_NOT_COMPLETE_ATTRIBUTE_NAME = "donotcomplete";

  @NonNls
  public static final String PROPERTY_TAG_NAME = "property";

  @NonNls
  public static final String MIN_COUNT_ATTRIBUTE_NAME = "min";
  @NonNls
  public static final String MAX_COUNT_ATTRIBUTE_NAME = "max";
  @NonNls
  public static final String PREFIX_ATTRIBUTE_NAME = "prefix";

  @NonNls
  public static final String TYPE_ATTRIBUTE_NAME = "type";

  @NonNls
  public static final String VTYPE_ATTRIBUTE_NAME = "vtype";

  @NonNls
  public static final String VTYPE_COLOR = "color";
  @NonNls
  public static final String VTYPE_URI = "uri";
  @NonNls
  public static final String VTYPE_ATTR = "attr";
  @NonNls
  public static final String VTYPE_PERCENTAGE = "percentage";
  @NonNls
  public static final String VTYPE_LENGTH = "length";
  @NonNls
  public static final String VTYPE_REF = "ref";
  @NonNls
  public static final String VTYPE_REF_REFNAME_ATTRIBUTE = "refname";
  @NonNls
  public static final String VTYPE_BORDER_STYLE = "border-style";
  @NonNls
  public static final String VTYPE_BORDER_WIDTH = "border-width";
  @NonNls
  public static final String VTYPE_ANGLE = "angle";
  @NonNls
  public static final String VTYPE_SHAPE = "shape";
  @NonNls
  public static final String VTYPE_STRING = "string";
  @NonNls
  public static final String VTYPE_COUNTER = "counter";
  @NonNls
  public static final String VTYPE_IDENTIFIER = "identifier";
  @NonNls
  public static final String VTYPE_INTEGER = "integer";
  @NonNls
  public static final String VTYPE_GENERIC_FONT_FAMILY = "generic-font-family";
  @NonNls
  public static final String VTYPE_FONT_FAMILY = "font-family";
  @NonNls
  public static final String VTYPE_ABSOLUTE_SIZE = "absolute-size";
  @NonNls
  public static final String VTYPE_RELATIVE_SIZE = "relative-size";
  @NonNls
  public static final String VTYPE_FREQUENCY = "frequency";
  @NonNls
  public static final String VTYPE_MARGIN_WIDTH = "margin-width";
  @NonNls
  public static final String VTYPE_PADDING_WIDTH = "padding-width";
  @NonNls
  public static final String VTYPE_OVERFLOW = "overflow";
  @NonNls
  public static final String VTYPE_ALPHAVALUE = "alphavalue";
  @NonNls
  public static final String VTYPE_TIME = "time";

  /**
   * Names that getNonAuralPropetyNamesAsArray leaves out of its result.
   */
  private static final Set<String> ourAuralPropertynamesSet =
    new HashSet<String>(Arrays.asList("volume", "speak", "pause-before", "pause-after", "pause", "cue-before", "cue-after",
                                      "cue", "play-during", "azimuth", "elevation", "speech-rate", "voice-family", "pitch",
                                      "pitch-range", "stress", "richness", "speak-punctuation", "speak-numeral", "speak-header"));

  static {
    // Order matters: CSS 2.1 loads first, then CSS 3 and the vendor tables, so later files
    // overwrite same-named entries from earlier ones.
    loadDescriptors(CssPropertyDescriptor.CssVersion.CSS_2_1);
    loadDescriptors(CssPropertyDescriptor.CssVersion.CSS_3_0);
    loadDescriptors(CssPropertyDescriptor.CssVersion.CSS_3_0_MOZILLA);
    loadDescriptors(CssPropertyDescriptor.CssVersion.CSS_3_0_SAFARI);
    loadDescriptors(CssPropertyDescriptor.CssVersion.CSS_3_0_OPERA);
  }

  private CssElementDescriptorFactory() {
  }

  public static boolean isVendorSpecificElement(@NotNull String propertyName) {
    // No prefix is shorter than 3 characters, so a name needs at least 4 to hold a prefix plus
    // something after it; "-o-" alone returns false while "-o-x" returns true.
    if (propertyName.length() < 4) {
      return false;
    }
    for (String prefix : VENDOR_SPECIFIC_ELEMENT_PREFIXES) {
      if (propertyName.startsWith(prefix)) {
        return true;
      }
    }
    return false;
  }

  @Nullable
  public static String getVendorSpecificElementPostfix(@NotNull String propertyName) {
    // Returns the part after the vendor prefix, e.g. "-webkit-transform" yields "transform"; null
    // when no prefix matches or the name has fewer than 4 characters.
    if (propertyName.length() < 4) {
      return null;
    }
    for (String prefix : VENDOR_SPECIFIC_ELEMENT_PREFIXES) {
      if (propertyName.startsWith(prefix)) {
        return propertyName.substring(prefix.length());
      }
    }
    return null;
  }

  @Nullable
  public static CssPropertyDescriptorImpl getDescriptor(@NotNull String propertyName) {
    // Tries the exact name first, so a vendor name with its own entry wins; otherwise it looks up
    // the unprefixed name, e.g. "-moz-opacity" falls back to "opacity" when no "-moz-opacity"
    // entry exists, and returns null if neither is present.
    assert myDescriptorMap != null;
    CssPropertyDescriptorImpl descriptor = myDescriptorMap.get(propertyName);
    if (descriptor == null) {
      String postfix = getVendorSpecificElementPostfix(propertyName);
      if (postfix != null) {
        descriptor = myDescriptorMap.get(postfix);
      }
    }
    return descriptor;
  }

  @NotNull
  public static String[] getPropertyNamesAsArray() {
    // Keys come out in the hash map's iteration order, so the array is not sorted.
    final Set<String> propertyNames = myDescriptorMap.keySet();
    return ArrayUtil.toStringArray(propertyNames);
  }

  @NotNull
  public static String[] getNonAuralPropetyNamesAsArray() {
    // Same key walk as getPropertyNamesAsArray, skipping every name in the aural set.
    final List<String> names = new ArrayList<String>();
    final Set<String> propertyNames = myDescriptorMap.keySet();
    for (final String name : propertyNames) {
      if (!ourAuralPropertynamesSet.contains(name)) names.add(name);
    }
    return ArrayUtil.toStringArray(names);
  }

  /**
   * Collects every descriptor's known value strings: plain string variants as they are and color
   * samples by their presentation, all lowercased and deduplicated in a set, plus the length
   * suffixes. Variants of any other kind are skipped.
   */
  public static Set<String> getPropertyValues() {
    final HashSet<String> values = new HashSet<String>();
    Set<String> propertyNames = myDescriptorMap.keySet();
    for (String propertyName : propertyNames) {
      CssPropertyDescriptor descriptor = myDescriptorMap.get(
        propertyName
      );

      for (Object variant : descriptor.getAllVariants()) {
        String result = null;

        if (variant instanceof String) {
          result = (String)variant;
        } else if (variant instanceof ColorSampleLookupValue) {
          result = ((ColorSampleLookupValue)variant).getPresentation();
        }
        if (result != null) {
          values.add(result.toLowerCase());
        }
      }
    }
    ContainerUtil.addAll(values, LengthUserLookup.LENGTH_SUFFIXES);
    return values;
  }

  /**
   * Maps the version to its resource file, parses it, hands the root's baseHelpRef to the
   * documentation provider and puts one descriptor per property element into the shared map. Parse
   * and read errors are logged and that version adds nothing; an unknown version throws
   * IllegalArgumentException, which is not caught here.
   */
  private static void loadDescriptors(@NotNull CssPropertyDescriptor.CssVersion version) {
    try {
      final String filename;
      if (version == CssPropertyDescriptor.CssVersion.CSS_2_1) {
        filename = FILE_NAME;
      } else if (version == CssPropertyDescriptor.CssVersion.CSS_3_0) {
        filename = CSS3_FILE_NAME;
      } else if (version == CssPropertyDescriptor.CssVersion.CSS_3_0_MOZILLA) {
        filename = CSS3_MOZILLA_FILE_NAME;
      } else if (version == CssPropertyDescriptor.CssVersion.CSS_3_0_SAFARI) {
        filename = CSS3_SAFARI_FILE_NAME;
      } else if (version == CssPropertyDescriptor.CssVersion.CSS_3_0_OPERA) {
        filename = CSS3_OPERA_FILE_NAME;
      } else {
        throw new IllegalArgumentException("Unknown CSS version " + version);
      }
      // A name without a leading slash is resolved relative to this class's package.
      final InputStream is = CssElementDescriptorFactory.class.getResourceAsStream(filename);

      final Document document = JDOMUtil.loadDocument(is);
      final List<Element> propertyList = document.getRootElement().getChildren(PROPERTY_TAG_NAME);

      // Precondition: the root element carries baseHelpRef, since getAttribute returns null when
      // it is absent and getValue is called directly on the result.
      final String baseHelpHrefValue =
        document.getRootElement().getAttribute(BASE_HELP_REF_ATTRIBUTE).getValue();

      // CSS 2.1 sets the first base URL and every other version writes the second, so with the
      // static load order the last one loaded (Opera) is the value that remains.
      if (CssPropertyDescriptor.CssVersion.CSS_2_1 == version) {
        CssDocumentationProvider.setBaseExtDocUrl(baseHelpHrefValue);
      } else {
        CssDocumentationProvider.setBaseExtDocUrl2(baseHelpHrefValue);
      }

      if (myDescriptorMap == null) {
        myDescriptorMap = new THashMap<String, CssPropertyDescriptorImpl>();
      }

      for (Element each : propertyList) {
        CssPropertyDescriptorImpl desc = createDescriptor(
          each,
          version
        );
        // put replaces any earlier descriptor with the same name, which is how entries from
        // later-loaded files win.
        myDescriptorMap.put(desc.getPropertyName(), desc);
      }
    }
    catch (JDOMException e) {
      LOG.error(e);
    }
    catch (IOException e) {
      LOG.error(e);
    }
  }

  @NotNull
  private static CssPropertyDescriptorImpl createDescriptor(@NotNull Element e, @NotNull CssPropertyDescriptor.CssVersion version) {
    final List children = e.getChildren();
    assert children.size() == 1;

    final CssPropertyDescriptorImpl result;
    String propertyName = e.getAttributeValue(PROPERTY_NAME_ATTRIBUTE);

    if (FONT_FAMILY_PROPERTY.equals(propertyName)) {
      result = new CssFontFamilyDescriptor(
        propertyName,
        e.getAttributeValue(INITIAL_VALUE_ATTRIBUTE),
        e.getAttributeValue(APPLIES_TO_ATTRIBUTE),
        e.getAttributeValue(INHERITED_ATTRIBUTE),
        e.getAttributeValue(PERCENTAGE_ATTRIBUTE),
        e.getAttributeValue(MEDIA_GROUP_ATTRIBUTE),
        e.getAttributeValue(HELP_REF_ATTRIBUTE),
        version
      );
    } else if (VOICE_FAMILY_PROPERTY.equals(propertyName)) {
      result = new VoiceFamilyPropertyDescriptor(
        propertyName,
        e.getAttributeValue(INITIAL_VALUE_ATTRIBUTE),
        e.getAttributeValue(APPLIES_TO_ATTRIBUTE),
        e.getAttributeValue(INHERITED_ATTRIBUTE),
        e.getAttributeValue(PERCENTAGE_ATTRIBUTE),
        e.getAttributeValue(MEDIA_GROUP_ATTRIBUTE),
        e.getAttributeValue(HELP_REF_ATTRIBUTE),
        version
      );
    } else {
      result = new CssPropertyDescriptorImpl(
        propertyName,
        e.getAttributeValue(INITIAL_VALUE_ATTRIBUTE),
        e.getAttributeValue(APPLIES_TO_ATTRIBUTE),
        e.getAttributeValue(INHERITED_ATTRIBUTE),
        e.getAttributeValue(PERCENTAGE_ATTRIBUTE),
        e.getAttributeValue(MEDIA_GROUP_ATTRIBUTE),
        e.getAttributeValue(HELP_REF_ATTRIBUTE),
        version
      );
    }

    // The root value has no parent; createValues walks the rest of the element's descendants below
    // it.
    result.setValue(createValues(((Element)children.get(0)), null));
    return result;
  }

  /**
   * Picks the value class from vtype by exact, case-sensitive comparison; a null or unknown vtype
   * gives a plain value holding the element's text, such as a keyword. The string and identifier
   * kinds also keep the element's text.
   */
  private static CssPropertyValueImpl createValue(@Nullable final String vtype, @NotNull final Element e) {
    if (VTYPE_ALPHAVALUE.equals(vtype)) {
      return new CssLookupValue(CssTableValue.Type.OR, new CssTermType[]{CssTermTypes.NUMBER});
    }
    if (VTYPE_COLOR.equals(vtype)) {
      return new CssColorValue();
    }
    if (VTYPE_URI.equals(vtype)) {
      return new CssLookupValue(new UriUserLookup(), CssTermTypes.URI);
    }
    if (VTYPE_ATTR.equals(vtype)) {
      return new CssLookupValue(new AttrUserLookup(), CssTermTypes.ATTR);
    }
    if (VTYPE_PERCENTAGE.equals(vtype)) {
      return new CssLookupValue(new PercentageUserLookup(), CssTermTypes.PERCENTAGE,
                                CssTermTypes.NEGATIVE_PERCENTAGE);
    }
    if (VTYPE_LENGTH.equals(vtype)) {
      return new CssLookupValue(new LengthUserLookup(), CssTermTypes.LENGTH, CssTermTypes.NUMBER,
                                CssTermTypes.NEGATIVE_NUMBER,
                                CssTermTypes.NEGATIVE_LENGTH);
    }
    if (VTYPE_REF.equals(vtype)) {
      return new CssReferencePropertyValue();
    }
    if (VTYPE_BORDER_STYLE.equals(vtype)) {
      return CssExpandedValue.createBorderStyleValue();
    }
    if (VTYPE_BORDER_WIDTH.equals(vtype)) {
      return new CssBorderWidthValue();
    }
    if (VTYPE_ANGLE.equals(vtype)) {
      return new CssLookupValue(new AngleUserLookup(), CssTermTypes.ANGLE, CssTermTypes.NUMBER);
    }
    if (VTYPE_SHAPE.equals(vtype)) {
      return new CssLookupValue(new ShapeUserLookup(), CssTermTypes.RECT, CssTermTypes.LENGTH);
    }
    if (VTYPE_STRING.equals(vtype)) {
      return new CssStringPropertyValue(e.getText());
    }
    if (VTYPE_GENERIC_FONT_FAMILY.equals(vtype)) {
      return CssExpandedValue.createGenericFontFamilyValue();
    }
    if (VTYPE_FONT_FAMILY.equals(vtype)) {
      return new CssFontFamilyValue();
    }
    if (VTYPE_ABSOLUTE_SIZE.equals(vtype)) {
      return CssExpandedValue.createAbsoluteSizeValue();
    }
    if (VTYPE_RELATIVE_SIZE.equals(vtype)) {
      return CssExpandedValue.createRelativeSizeValue();
    }
    if (VTYPE_FREQUENCY.equals(vtype)) {
      return new CssLookupValue(new FrequencyUserLookup(), CssTermTypes.FREQUENCY, CssTermTypes.NUMBER);
    }
    if (VTYPE_MARGIN_WIDTH.equals(vtype)) {
      return new CssMarginWidthValue(true);
    }
    if (VTYPE_PADDING_WIDTH.equals(vtype)) {
      return new CssMarginWidthValue(false);
    }
    if (VTYPE_INTEGER.equals(vtype)) {
      return new CssLookupValue(CssTableValue.Type.OR, new CssTermType[]{CssTermTypes.NUMBER, CssTermTypes.NEGATIVE_NUMBER});
    }
    if (VTYPE_COUNTER.equals(vtype)) {
      return new CssLookupValue(new CounterUserLookup(), CssTermTypes.COUNTER);
    }
    if (VTYPE_TIME.equals(vtype)) {
      return new CssLookupValue(new TimeUserLookup(), CssTermTypes.TIME);
    }
    if (VTYPE_IDENTIFIER.equals(vtype)) {
      // This value keeps the element's text but accepts any element, whatever its type or content.
      return new CssPropertyValueImpl(e.getText()) {
        @Override
        public boolean isValueBelongs(@Nullable PsiElement element) {
          return true;
        }
      };
    }
    if (VTYPE_OVERFLOW.equals(vtype)) {
      return CssExpandedValue.createOverflowValue();
    }

    return new CssPropertyValueImpl(e.getText());
  }


  /**
   * Builds the value for this element, attaches it to the parent, applies counts, type, prefix and
   * refname, then recurses so each child element's value is added under this one in document
   * order.
   */
  private static CssPropertyValueImpl createValues(@NotNull Element e, @Nullable CssPropertyValueImpl parent) {
    String vtype = e.getAttributeValue(VTYPE_ATTRIBUTE_NAME);

    CssPropertyValueImpl value = createValue(vtype, e);
    // Completion stays on unless the donotcomplete attribute is present, whatever its value.
    value.setComplete(e.getAttributeValue(DO_NOT_COMPLETE_ATTRIBUTE_NAME) == null);

    if (parent != null) {
      parent.addChild(value);
    }

    String min = e.getAttributeValue(MIN_COUNT_ATTRIBUTE_NAME);
    String max = e.getAttributeValue(MAX_COUNT_ATTRIBUTE_NAME);
    String type = e.getAttributeValue(TYPE_ATTRIBUTE_NAME);

    // min and max are read as a pair: max must be present whenever min is, because
    // Integer.valueOf(null) throws NumberFormatException; a max without min is ignored.
    if (min != null) {
      value.setMinCount(Integer.valueOf(min));
      value.setMaxCount(Integer.valueOf(max));
    }
    if (type != null) {
      // Type names are uppercased to match the enum, e.g. "or" becomes OR; a name with no matching
      // constant throws IllegalArgumentException.
      value.setType(CssTableValue.Type.valueOf(type.toUpperCase()));
    }
    // Unlike min and type, this is set unconditionally, so null is passed when the attribute is
    // missing.
    value.setPrefix(e.getAttributeValue(PREFIX_ATTRIBUTE_NAME));

    String refName = e.getAttributeValue(VTYPE_REF_REFNAME_ATTRIBUTE);
    if (refName != null) {
      value.setRefName(refName);
    }

    List<Element> children = e.getChildren();
    for (Element child : children) {
      createValues(child, value);
    }
    return value;
  }
}
