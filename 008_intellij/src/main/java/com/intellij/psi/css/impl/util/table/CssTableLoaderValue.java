/*
 * Builds a tree of CSS table values with parent links and writes each node as XML through
 * XmlStringWriter. Leaf values are raw strings that may carry a "#helpref=" or "#propref" marker.
 * write uses the static tables to turn known strings into a vtype attribute and donotcomplete
 * flags, and otherwise splits the marker off into helpRef or refname attributes. Groups write
 * their type, counts and a group tag, then recurse into their children, passing the same property
 * name down.
 */
package com.intellij.psi.css.impl.util.table;

import gnu.trove.THashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CssTableLoaderValue extends CssTableValueBase<CssTableLoaderValue, String> {

  /**
   * Keys must match the raw value strings exactly, including spaces and commas, because lookup is
   * a plain map get.
   */
  @NonNls private static final Map<String, String> ourValueTypes = new THashMap<String, String>();
  /**
   * Raw values that are written with donotcomplete set.
   */
  @NonNls private static final List<String> ourDoNotCompleteValues;

  static {
    ourValueTypes.put("angle#helpref=aural.html#value-def-angle", "angle");
    ourValueTypes.put("percentage#helpref=syndata.html#value-def-percentage", "percentage");
    ourValueTypes.put("length#helpref=syndata.html#value-def-length", "length");
    ourValueTypes.put("shape#helpref=visufx.html#value-def-shape", "shape");
    ourValueTypes.put("uri#helpref=syndata.html#value-def-uri", "uri");
    ourValueTypes.put("uri#helpref=syndata.html#value-def-uri ,", "uri");
    ourValueTypes.put("counter#helpref=syndata.html#value-def-counter", "counter");
    ourValueTypes.put("attr( identifier#helpref=syndata.html#value-def-identifier )", "attr");
    ourValueTypes.put("string#helpref=syndata.html#value-def-string", "string");
    ourValueTypes.put("border-style#propref", "border-style");
    ourValueTypes.put("border-width#propref", "border-width");
    ourValueTypes.put("color#propref", "color");
    ourValueTypes.put("identifier#helpref=syndata.html#value-def-identifier", "identifier");
    ourValueTypes.put("integer#helpref=syndata.html#value-def-integer", "integer");
    ourValueTypes.put("number#helpref=syndata.html#value-def-number", "integer");
    ourValueTypes.put("time#helpref=aural.html#value-def-time", "time");
    ourValueTypes.put("generic-family#helpref=fonts.html#value-def-generic-family", "generic-font-family");
    ourValueTypes.put("family-name#helpref=fonts.html#value-def-family-name", "font-family");
    ourValueTypes.put("absolute-size#helpref=fonts.html#value-def-absolute-size", "absolute-size");
    ourValueTypes.put("relative-size#helpref=fonts.html#value-def-relative-size", "relative-size");
    ourValueTypes.put("frequency#helpref=aural.html#value-def-frequency", "frequency");
    ourValueTypes.put("margin-width#helpref=box.html#value-def-margin-width", "margin-width");
    ourValueTypes.put("padding-width#helpref=box.html#value-def-padding-width", "padding-width");
    ourValueTypes.put(", family-name#helpref=fonts.html#value-def-family-name", "font-family");

    ourDoNotCompleteValues = new ArrayList<String>();
    ourDoNotCompleteValues.add("string#helpref=syndata.html#value-def-string");
    ourDoNotCompleteValues.add("number#helpref=syndata.html#value-def-number");
  }

  /**
   * Kept in step with the child lists by addChild and removeChild.
   */
  private CssTableLoaderValue myParent;

  public CssTableLoaderValue(@NotNull final Type type) {
    super(type);
  }

  public CssTableLoaderValue(@Nullable final String value) {
    super(value);
  }

  @Nullable
  public CssTableLoaderValue getParent() {
    return myParent;
  }

  public void setParent(@Nullable final CssTableLoaderValue parent) {
    myParent = parent;
  }

  @Override
  public CssTableLoaderValue addChild(@NotNull final CssTableLoaderValue child) {
    child.setParent(this);
    return super.addChild(child);
  }

  @Override
  public void removeChild(@NotNull final CssTableLoaderValue child) {
    super.removeChild(child);
    child.setParent(null);
  }

  public void write(@NotNull final String propertyName, @NotNull final XmlStringWriter writer) {
    // DEFAULT is written with no type attribute.
    switch (getType()) {
      case ANY:
        writer.addAttribute("type", CssTableValue.Type.ANY.toString().toLowerCase());
        break;
      case OR:
        writer.addAttribute("type", CssTableValue.Type.OR.toString().toLowerCase());
        break;
    }
    // min and max are written together whenever min is set, so max can be written as -1.
    if (-1 != getMinCount()) {
      writer.addAttribute("min", getMinCount());
      writer.addAttribute("max", getMaxCount());
    }

    if (isGroup()) {
      // A one-element array lets the anonymous visitor set a flag that the enclosing method then
      // reads.
      final boolean[] notComplete = new boolean[] {false};
      // accept calls visit on this node only, so just the direct children are checked for the
      // identifier entry.
      accept(new CssTableValueVisitor<CssTableLoaderValue>() {
        @Override
        public void visit(@NotNull final CssTableLoaderValue value) {
          for (CssTableLoaderValue each : value.getChildren()) {
            String s = each.getValue();
            if (s != null && s.equals("identifier#helpref=syndata.html#value-def-identifier")) {
              notComplete[0] = true;
            }
          }
        }
      });
      if (notComplete[0]) {
        writer.addAttribute("donotcomplete", "true");
      }
      writer.printlnOpeningTag("group");
      for (CssTableLoaderValue each : getChildren()) {
        each.write(propertyName, writer);
      }
      writer.printlnClosingTag();
    } else {
      final String v = getValue();
      assert null != v;
      if (null != getPrefix()) {
        writer.addAttribute("prefix", getPrefix());
      }

      if (ourDoNotCompleteValues.contains(v)) {
        writer.addAttribute("donotcomplete", "true");
      }

      // The marker index is used both for mapped values and for plain references.
      final int proprefNdx = v.indexOf("#propref");
      final String valueType = ourValueTypes.get(v);
      if (valueType != null) {
        writer.addAttribute("vtype", valueType);
        // A mapped "#propref" value gets a refname only when its prefix differs from the property
        // being written: "color#propref" under background gets refname color, but under color it
        // gets none.
        if (-1 != proprefNdx && !propertyName.equals(v.substring(0, proprefNdx))) {
          writer.addAttribute("refname", v.substring(0, proprefNdx));
        }
        writer.printlnShortTag("value");
      } else {
        final int helprefNdx = v.indexOf("#helpref=");

        if (-1 != helprefNdx) {
          // The start index skips the whole "#helpref=" marker: for "x#helpref=box.html" the index
          // is 1, so helpRef is box.html and the tag text is x.
          writer.addAttribute("helpRef", v.substring(helprefNdx + "helpref=".length() + 1));
          writer.printlnFullTag("value", v.substring(0, helprefNdx));
        } else if (-1 != proprefNdx) {
          // An unmapped "#propref" value such as "foo#propref" becomes a ref with refname foo.
          writer.addAttribute("vtype", "ref");
          writer.addAttribute("refname", v.substring(0, proprefNdx));
          writer.printlnShortTag("value");
        } else {
          writer.printlnFullTag("value", v);
        }
      }
    }
  }

}
