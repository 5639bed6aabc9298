/*
 * Lays out a rooted tree one node at a time. layoutNode takes a node whose children already have
 * NodeLayouts and places those subtrees in a row (alignment LEFT or RIGHT) or a column (CENTER or
 * JUSTIFY), spaced by the two gaps. It then moves the node's own box according to labelPosition
 * and merges everything into the node's layout, so that layout covers the whole subtree. After
 * that, applyEdgeStyle writes each child edge's path and routeEdge adds bend points to the parent
 * edge; both read the alignment, edgeStyle and gap fields. Children must be laid out before their
 * parent, because their layouts are read and moved here. Branch notes below follow
 * LayoutFlags.MODE at 0 and LayoutFlags.ENABLED false.
 */
package graph.layout.tree;

import graph.base.Edge;
import graph.base.Node;
import graph.geom.PointOffset;
import graph.geom.Span;
import graph.layout.EdgePath;
import graph.layout.LayoutGraph;
import graph.layout.NodeBounds;
import graph.layout.PortConstraint;
import graph.layout.tree.LayoutModel.NodeLayout;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;

/**
 * The graph field and the createNodeLayout and getNodeLayout helpers used below are inherited from
 * the supertypes; every layout decision here reads the instance fields at call time, so one
 * instance configures a whole run.
 */
public class TreeLayout extends AbstractLayouter implements Layouter, Cloneable {
    /**
     * Alignment codes stored in the alignment field. LEFT (0) and RIGHT (2) make layoutNode place
     * children in a row and make getComparator sort by horizontal offset. CENTER (1) and JUSTIFY
     * (3) give a column sorted by vertical offset. routeEdge also compares a parent's code against
     * these same four values.
     */
    public static final byte ALIGN_CENTER = 1;
    public static final byte ALIGN_JUSTIFY = 3;
    public static final byte ALIGN_RIGHT = 2;
    public static final byte ALIGN_LEFT = 0;
    /**
     * Label position codes in compass order from north. layoutNode uses them only to choose where
     * the node's own box sits relative to its arranged children. Value 2 has no case of its own
     * and takes the default branch, which centers the box on the children's extent.
     */
    public static final byte LABEL_NORTH = 0;
    public static final byte LABEL_NORTH_EAST = 1;
    public static final byte LABEL_EAST = 2;
    public static final byte LABEL_SOUTH_EAST = 3;
    public static final byte LABEL_SOUTH = 4;
    public static final byte LABEL_SOUTH_WEST = 5;
    public static final byte LABEL_WEST = 6;
    public static final byte LABEL_NORTH_WEST = 7;
    /**
     * Edge style codes read by applyEdgeStyle. Style 1 writes two points and style 2 writes one
     * corner point. Style 3 leaves the edge path untouched and makes nodeEdgeStyle return -2.
     * Style 4, like any other value, leaves the path cleared and empty.
     */
    public static final byte STYLE_DIRECT = 1;
    public static final byte STYLE_ORTHOGONAL = 2;
    public static final byte STYLE_NONE = 3;
    public static final byte STYLE_BENT = 4;
    /**
     * Spacing along y. It is the distance between stacked children in a column and between the box
     * and the children for the north and south label cases. Half or a quarter of it offsets root
     * shifts and bend points.
     */
    private double verticalGap;
    /**
     * Spacing along x. It is the distance between neighbours in a row and between the box and the
     * children for the east and west label cases. Half or a quarter of it offsets root shifts and
     * bend points.
     */
    private double horizontalGap;
    private byte alignment = ALIGN_LEFT;
    private byte labelPosition = LABEL_NORTH_EAST;
    private byte edgeStyle = STYLE_DIRECT;
    /**
     * Both comparators are static, so they are shared by every TreeLayout. The one built with true
     * compares the vertical offsets of edge targets, the one built with false their horizontal
     * offsets. Calling setSign on either changes the ordering for all instances at once.
     */
    private static final Comparator forwardComparator = new DirectionComparator(true);
    private static final Comparator reverseComparator = new DirectionComparator(false);
    public static int layoutCount;

    /**
     * A default layout therefore places children in a row, keeps its box centered on them (label
     * code 2), draws two-point edges and uses 40 units for both gaps.
     */
    public TreeLayout() {
        this(ALIGN_LEFT, LABEL_EAST, STYLE_DIRECT, 40.0D, 40.0D);
    }

    public TreeLayout(byte alignment, double verticalGap, double horizontalGap) {
        this(alignment, LABEL_EAST, STYLE_DIRECT, verticalGap, horizontalGap);
    }

    public TreeLayout(byte alignment, byte labelPosition, double verticalGap, double horizontalGap) {
        this(alignment, labelPosition, STYLE_DIRECT, verticalGap, horizontalGap);
    }

    /**
     * Every other constructor ends here, so the field initializers above never survive
     * construction. No argument is range-checked: an unknown alignment, label or style code simply
     * falls into the default branches of the switches below.
     */
    public TreeLayout(byte alignment, byte labelPosition, byte edgeStyle, double verticalGap, double horizontalGap) {
        this.alignment = alignment;
        this.labelPosition = labelPosition;
        this.edgeStyle = edgeStyle;
        this.verticalGap = verticalGap;
        this.horizontalGap = horizontalGap;
    }

    /**
     * Places the already laid out subtrees of the node's children either in a column
     * or in a row, positions the node relative to them and routes the parent edge.
     */
    protected NodeLayout layoutNode(Node node, byte parentAlignment) {
        // Both flags are read once per call. With ENABLED set, several loops below stop after
        // their first step; the comments that follow describe the path where it is false.
        int mode = LayoutFlags.MODE;
        int enabled = LayoutFlags.ENABLED ? 1 : 0;
        // bounds is the node's own box as the graph reports it. It is never translated here; it is
        // passed to routeEdge, which measures several bend points from it, and to applyEdgeStyle.
        NodeBounds bounds = this.graph.nodeBounds((Object) node);
        NodeLayout layout;
        TreeLayout self;
        NodeLayout result;
        children: {
            // A leaf gets a fresh layout. With ENABLED false it skips arrangement and child-edge
            // styling and jumps to the end of the method, where only its parent edge is routed. A
            // leaf with no parent edge is returned unchanged.
            if (node.getDegree() == 0) {
                layout = this.createNodeLayout(node);
                if (enabled == 0) {
                    break children;
                }
            }
            NodeLayout childrenLayout = null;
            layout = this.createNodeLayout(node);
            // rootBounds is taken before any translation. The first shift below is purely
            // horizontal in the column code and purely vertical in the row code, so the coordinate
            // that the later label switch reads from rootBounds (y in a column, x in a row) is
            // unaffected either way.
            Rectangle2D rootBounds = layout.getBounds();
            byte align = this.alignment;
            arranged: {
                row: {
                    // The alignment picks the arrangement. Codes 2 and 0 break out to the row code
                    // after this block. Codes 1 and 3 fall through to the column code, where
                    // leading becomes 1 for CENTER and 0 for JUSTIFY; the repeated reads of
                    // this.alignment do not change that outcome.
                    if (mode == 0) {
                        if (align == 2) {
                            break row;
                        }
                        align = this.alignment;
                    }
                    if (mode == 0) {
                        if (align == 0) {
                            break row;
                        }
                        align = this.alignment;
                    }
                    if (mode == 0) {
                        align = align == 1 ? (byte) 1 : (byte) 0;
                    }
                    // children are stacked in a column
                    byte leading = align;
                    // unbounded covers the whole double range. The root and each child are shifted
                    // by a Span.gap measured against it, then by half the horizontal gap added or
                    // subtracted. The root and its children use mirrored forms of this formula, so
                    // they are pushed in opposite directions along x.
                    Span unbounded = new Span(-1.7976931348623157E308D, Double.MAX_VALUE, 0.0D);
                    Span extent = null;
                    double median = 0.0D;
                    int index = 0;
                    // medianIndex is the position of the middle child, or the first of the two
                    // middle children when the degree is even. Degree 5 gives (5 - 1) / 2 = 2;
                    // degree 4 gives 4 / 2 - 1 = 1.
                    int parity = node.getDegree() % 2;
                    int one = 1;
                    int medianValue;
                    if (mode == 0) {
                        if (parity == one) {
                            medianValue = (node.getDegree() - 1) / 2;
                        } else {
                            parity = node.getDegree() / 2;
                            one = 1;
                            medianValue = parity - one;
                        }
                    } else {
                        medianValue = parity - one;
                    }
                    int medianIndex = medianValue;
                    // even becomes 1 for an even degree. The child loop then averages the centers
                    // at medianIndex and medianIndex + 1 instead of taking a single one.
                    int evenValue = node.getDegree() % 2;
                    if (mode == 0) {
                        evenValue = evenValue == 0 ? 1 : 0;
                    }
                    int even = evenValue;
                    int side = leading;
                    // With leading 1 (CENTER) the root moves by minus unbounded.gap of its span 3
                    // plus half the horizontal gap. With leading 0 (JUSTIFY) control jumps to the
                    // second formula: span 1's gap to unbounded minus half the gap. Only one
                    // translate runs, because side is reset to ENABLED (false) right after the
                    // first one.
                    shifted: {
                        NodeLayout target;
                        double shiftX;
                        double shiftY;
                        shift: {
                            otherSide: {
                                if (mode == 0) {
                                    if (side == 0) {
                                        break otherSide;
                                    }
                                    target = layout;
                                    shiftX = -unbounded.gap(layout.getSpan(3)) + this.horizontalGap * 0.5D;
                                    shiftY = 0.0D;
                                    if (mode != 0) {
                                        break shift;
                                    }
                                    target.translate(shiftX, shiftY);
                                    side = enabled;
                                }
                                if (side == 0) {
                                    break shifted;
                                }
                            }
                            target = layout;
                            shiftX = layout.getSpan(1).gap(unbounded) - this.horizontalGap * 0.5D;
                            shiftY = 0.0D;
                        }
                        target.translate(shiftX, shiftY);
                    }
                    // Visits the children in the node's edge-list order, which is the order the
                    // column stacks them in. Each child layout is shifted sideways, gets a segment
                    // to x = 0, is stacked and merged, is checked for the median and has its edge
                    // path cleared.
                    Edge edge = node.getFirstEdge();
                    while (edge != null) {
                        NodeLayout child = this.getNodeLayout(edge.getTarget());
                        int check = enabled;
                        if (mode == 0) {
                            // A set ENABLED flag leaves the loop at once through break arranged,
                            // skipping stacking, the label switch and the final merge.
                            if (check != 0) {
                                break arranged;
                            }
                            check = leading;
                        }
                        segment: {
                            translated: {
                                // JUSTIFY children (check 0) use the span-3 formula and CENTER
                                // children the span-1 formula, the mirror of what the root
                                // received. For CENTER, check is then reset to ENABLED so the
                                // second span-3 translate below is skipped.
                                if (mode == 0) {
                                    if (check == 0) {
                                        child.translate(-unbounded.gap(child.getSpan(3)) + this.horizontalGap * 0.5D, 0.0D);
                                        break translated;
                                    }
                                    child.translate(child.getSpan(1).gap(unbounded) - this.horizontalGap * 0.5D, 0.0D);
                                    if (mode != 0) {
                                        break segment;
                                    }
                                    check = enabled;
                                }
                                if (check != 0) {
                                    child.translate(-unbounded.gap(child.getSpan(3)) + this.horizontalGap * 0.5D, 0.0D);
                                }
                            }
                            // The segment runs along the child's center height from its center to
                            // x = 0. For CENTER and JUSTIFY, applyEdgeStyle later places a direct
                            // edge's two points on that same x = 0 line.
                            child.addSegment(child.getCenterX(), child.getCenterY(), 0.0D, child.getCenterY());
                        }
                        Span current = extent;
                        NodeLayout merged;
                        // The first child is not moved; its span 2 becomes extent. Each later
                        // child moves along y by verticalGap minus extent.gap(its span 0), and
                        // extent then grows by the child's span 2. Each new child is thus measured
                        // against every child placed before it, which keeps a verticalGap between
                        // neighbours.
                        if (mode == 0) {
                            if (current == null) {
                                merged = child;
                                if (mode == 0) {
                                    extent = merged.getSpan(2);
                                    if (enabled != 0) {
                                        current = extent;
                                        child.translate(0.0D, -current.gap(child.getSpan(0)) + this.verticalGap);
                                        extent.extend(child.getSpan(2));
                                    }
                                    merged = childrenLayout;
                                }
                            } else {
                                current = extent;
                                child.translate(0.0D, -current.gap(child.getSpan(0)) + this.verticalGap);
                                extent.extend(child.getSpan(2));
                                merged = childrenLayout;
                            }
                        } else {
                            child.translate(0.0D, -current.gap(child.getSpan(0)) + this.verticalGap);
                            extent.extend(child.getSpan(2));
                            merged = childrenLayout;
                        }
                        int state;
                        // The first child's own NodeLayout becomes childrenLayout, and every later
                        // child is merged into it. That first child's layout object therefore ends
                        // up holding the whole column, and it is this object that the label switch
                        // reads and that is finally merged into the node's layout.
                        if (mode == 0) {
                            if (merged == null) {
                                childrenLayout = child;
                                state = enabled;
                                if (mode == 0) {
                                    if (state != 0) {
                                        merged = childrenLayout;
                                        merged.merge(child);
                                    }
                                    state = even;
                                }
                            } else {
                                merged = childrenLayout;
                                merged.merge(child);
                                state = even;
                            }
                        } else {
                            merged.merge(child);
                            state = even;
                        }
                        next: {
                            advance: {
                                // For an even degree the center at medianIndex is stored and the
                                // one at medianIndex + 1 is averaged in. Centers 10, 50, 90 and
                                // 130 give medianIndex 1 and a median of (50 + 90) / 2 = 70. For
                                // an odd degree control goes to the single check further down,
                                // which keeps the middle child's center.
                                if (mode == 0) {
                                    if (state != 0) {
                                        state = index;
                                        int limit = medianIndex;
                                        if (mode == 0) {
                                            if (state == limit) {
                                                median = child.getCenterY();
                                                state = enabled;
                                                if (mode != 0) {
                                                    break next;
                                                }
                                                if (state == 0) {
                                                    break advance;
                                                }
                                            }
                                            state = index;
                                            if (mode != 0) {
                                                break next;
                                            }
                                            limit = medianIndex + 1;
                                        }
                                        if (state != limit) {
                                            break advance;
                                        }
                                        median = (median + child.getCenterY()) * 0.5D;
                                        state = enabled;
                                        if (mode != 0) {
                                            break next;
                                        }
                                        if (state == 0) {
                                            break advance;
                                        }
                                    }
                                    state = index;
                                }
                                if (mode != 0) {
                                    break next;
                                }
                                // Only odd degrees reach this test with state holding the index.
                                // Five children centered at 0, 40, 80, 120 and 160 give median 80
                                // from index 2.
                                if (state == medianIndex) {
                                    median = child.getCenterY();
                                }
                            }
                            // Each child edge's stored path is emptied while the column is built.
                            // Its styled path is written only afterwards, in the edge loop that
                            // follows the arrangement. index advances with the edge so the median
                            // tests match child positions.
                            this.resetEdgePath(null, child, edge);
                            edge = edge.getNext();
                            index++;
                            state = enabled;
                        }
                        // state holds ENABLED here, so the loop stops early only when the flag is
                        // set. Otherwise it ends when getNext returns null.
                        if (state != 0) {
                            break;
                        }
                    }
                    double dx = 0.0D;
                    double dy = 0.0D;
                    self = this;
                    if (mode == 0) {
                        moved: {
                            apply: {
                                if (mode == 0) {
                                    // Breaking one of these labels resumes after that label's
                                    // block. Each label code therefore enters the chain of dy
                                    // assignments at its own point and leaves it through break
                                    // apply; only the last case runs on to the horizontal shift
                                    // after the chain.
                                    caseNorthWest: {
                                        caseWest: {
                                            caseNorth: {
                                                caseSouthWest: {
                                                    caseSouth: {
                                                        caseNorthEast: {
                                                            // Moves the node's box along y relative to the
                                                            // stacked children. Worked example with the default
                                                            // gap of 40, children spanning y 0 to 200 and a box
                                                            // from 80 to 120: the default gives dy = 100 - 100 =
                                                            // 0; case 0 gives 0 - 120 - 40 = -160, which puts
                                                            // the box's max y 40 units before the children's min
                                                            // y.
                                                            switch (self.labelPosition) {
                                                                case 0:
                                                                    break caseNorth;
                                                                case 1:
                                                                    break caseNorthEast;
                                                                case 3:
                                                                    break;
                                                                case 4:
                                                                    break caseSouth;
                                                                case 5:
                                                                    break caseSouthWest;
                                                                case 6:
                                                                    break caseWest;
                                                                case 7:
                                                                    break caseNorthWest;
                                                                default:
                                                                    // The default, including label code 2, moves the
                                                                    // box's center to the middle of the children's y
                                                                    // range. With ENABLED false it then jumps straight
                                                                    // to the translate, leaving dx at 0.
                                                                    dy = (childrenLayout.getMaxY() + childrenLayout.getMinY()) * 0.5D - rootBounds.getCenterY();
                                                                    if (mode == 0) {
                                                                        if (enabled != 0) {
                                                                            break;
                                                                        }
                                                                        break apply;
                                                                    }
                                                                    break moved;
                                                            }
                                                            // Code 3 aligns the box's center with the median
                                                            // child center computed in the loop, not with the
                                                            // midpoint of the whole range.
                                                            dy = median - rootBounds.getCenterY();
                                                            if (mode != 0) {
                                                                break moved;
                                                            }
                                                            if (enabled == 0) {
                                                                break apply;
                                                            }
                                                        }
                                                        // Code 1 aligns the box's min y with the children's
                                                        // min y; code 4 below aligns the two max y values
                                                        // instead.
                                                        dy = childrenLayout.getMinY() - rootBounds.getY();
                                                        if (mode != 0) {
                                                            break moved;
                                                        }
                                                        if (enabled == 0) {
                                                            break apply;
                                                        }
                                                    }
                                                    dy = childrenLayout.getMaxY() - rootBounds.getMaxY();
                                                    if (mode != 0) {
                                                        break moved;
                                                    }
                                                    if (enabled == 0) {
                                                        break apply;
                                                    }
                                                }
                                                // Code 5 places the box after the children along y,
                                                // one verticalGap past their max y; code 0 below
                                                // places it one verticalGap before their min y.
                                                dy = childrenLayout.getMaxY() - rootBounds.getMinY() + this.verticalGap;
                                                if (mode != 0) {
                                                    break moved;
                                                }
                                                if (enabled == 0) {
                                                    break apply;
                                                }
                                            }
                                            dy = childrenLayout.getMinY() - rootBounds.getMaxY() - this.verticalGap;
                                            if (mode != 0) {
                                                break moved;
                                            }
                                            if (enabled == 0) {
                                                break apply;
                                            }
                                        }
                                        // Code 6 repeats the code 5 placement and also shifts the
                                        // box by minus the graph's horizontal offset of the node.
                                        dy = childrenLayout.getMaxY() - rootBounds.getMinY() + this.verticalGap;
                                        dx = -this.graph.getHorizontalOffset(node);
                                        if (mode != 0) {
                                            break moved;
                                        }
                                        if (enabled == 0) {
                                            break apply;
                                        }
                                    }
                                    // Only code 7 reaches here. It places the box as code 0 does,
                                    // then falls through to the horizontal shift by minus the
                                    // node's horizontal offset.
                                    dy = childrenLayout.getMinY() - rootBounds.getMaxY() - this.verticalGap;
                                    self = this;
                                }
                                dx = -self.graph.getHorizontalOffset(node);
                            }
                            // The translate comes before the merge, so the merged result includes
                            // the box at its final place next to the whole children column.
                            layout.translate(dx, dy);
                        }
                        layout.merge(childrenLayout);
                        // break arranged leads to the edge-styling loop after the arrangement
                        // blocks.
                        break arranged;
                    }
                    // Reached only when MODE is nonzero, because with MODE 0 the arrangement
                    // always leaves through break arranged.
                    EdgePath parentPath = self.graph.edgePath((Object) node.getParentEdge());
                    this.routeEdge(this.graph, node, bounds, layout, node.getParentEdge(), parentPath, parentAlignment);
                    return layout;
                }
                // children are placed in a row
                double minCenter = Double.MAX_VALUE;
                double maxCenter = -1.7976931348623157E308D;
                Span unbounded = new Span(-1.7976931348623157E308D, Double.MAX_VALUE, 0.0D);
                // In the row code rowAlign becomes 1 for LEFT and 0 for RIGHT; with MODE 0 no
                // other code reaches here.
                byte rowAlign = this.alignment;
                if (mode == 0) {
                    rowAlign = rowAlign == 0 ? (byte) 1 : (byte) 0;
                }
                byte leading = rowAlign;
                Span extent = null;
                double median = 0.0D;
                int index = 0;
                int parity = node.getDegree() % 2;
                int one = 1;
                int medianValue;
                if (mode == 0) {
                    if (parity == one) {
                        medianValue = (node.getDegree() - 1) / 2;
                    } else {
                        parity = node.getDegree() / 2;
                        one = 1;
                        medianValue = parity - one;
                    }
                } else {
                    medianValue = parity - one;
                }
                // The same median rule as in the column, applied to x centers: three children
                // centered at 0, 60 and 150 give medianIndex 1 and a median of 60.
                int medianIndex = medianValue;
                int evenValue = node.getDegree() % 2;
                if (mode == 0) {
                    evenValue = evenValue == 0 ? 1 : 0;
                }
                int even = evenValue;
                int side = leading;
                // The root is shifted only along y. For LEFT it moves by span 2's gap to unbounded
                // minus half the vertical gap; for RIGHT, by minus unbounded.gap of span 0 plus
                // half the gap. As in the column code the children get the mirrored formula, and
                // only one of the two translates runs.
                shifted: {
                    NodeLayout target;
                    double shiftX;
                    double shiftY;
                    shift: {
                        otherSide: {
                            if (mode == 0) {
                                if (side == 0) {
                                    break otherSide;
                                }
                                target = layout;
                                shiftX = 0.0D;
                                shiftY = layout.getSpan(2).gap(unbounded) - this.verticalGap * 0.5D;
                                if (mode != 0) {
                                    break shift;
                                }
                                target.translate(shiftX, shiftY);
                                side = enabled;
                            }
                            if (side == 0) {
                                break shifted;
                            }
                        }
                        target = layout;
                        shiftX = 0.0D;
                        shiftY = -unbounded.gap(layout.getSpan(0)) + this.verticalGap * 0.5D;
                    }
                    target.translate(shiftX, shiftY);
                }
                // Loops until the edge list is empty. When edge becomes null, the while(true)
                // falls into the label switch below, and the break after that switch leaves the
                // loop for the edge-styling loop.
                Edge edge = node.getFirstEdge();
                loop:
                while (true) {
                    if (edge != null) {
                        NodeLayout child = this.getNodeLayout(edge.getTarget());
                        int check = enabled;
                        if (mode == 0) {
                            // A set ENABLED flag exits the loop through break loop before this
                            // child is moved, skipping the label switch and the merge.
                            if (check != 0) {
                                break loop;
                            }
                            check = leading;
                        }
                        segment: {
                            translated: {
                                if (mode == 0) {
                                    // RIGHT children (check 0) take the span-2 formula and LEFT
                                    // children the span-0 one, so each child is offset along y in
                                    // the direction opposite to the root's shift.
                                    if (check == 0) {
                                        child.translate(0.0D, child.getSpan(2).gap(unbounded) - this.verticalGap * 0.5D);
                                        break translated;
                                    }
                                    child.translate(0.0D, -unbounded.gap(child.getSpan(0)) + this.verticalGap * 0.5D);
                                    if (mode != 0) {
                                        break segment;
                                    }
                                    check = enabled;
                                }
                                if (check != 0) {
                                    child.translate(0.0D, child.getSpan(2).gap(unbounded) - this.verticalGap * 0.5D);
                                }
                            }
                            // The segment runs along the child's center x from its center to y =
                            // 0. For LEFT and RIGHT, applyEdgeStyle places a direct edge's points
                            // on that same y = 0 line.
                            child.addSegment(child.getCenterX(), child.getCenterY(), child.getCenterX(), 0.0D);
                        }
                        Span current = extent;
                        // The first child fixes extent with its span 1. Each later child moves
                        // along x by horizontalGap minus extent.gap(its span 3) and then extends
                        // extent with its span 1. This mirrors the column stacking on the other
                        // axis and keeps a horizontalGap between neighbours.
                        if (mode == 0) {
                            if (current == null) {
                                extent = child.getSpan(1);
                                if (mode == 0) {
                                    if (enabled != 0) {
                                        child.translate(-extent.gap(child.getSpan(3)) + this.horizontalGap, 0.0D);
                                        current = extent;
                                        current.extend(child.getSpan(1));
                                    }
                                    minCenter = Math.min(minCenter, child.getCenterX());
                                    maxCenter = Math.max(maxCenter, child.getCenterX());
                                }
                            } else {
                                child.translate(-extent.gap(child.getSpan(3)) + this.horizontalGap, 0.0D);
                                current = extent;
                                current.extend(child.getSpan(1));
                                minCenter = Math.min(minCenter, child.getCenterX());
                                maxCenter = Math.max(maxCenter, child.getCenterX());
                            }
                        } else {
                            current.extend(child.getSpan(1));
                            minCenter = Math.min(minCenter, child.getCenterX());
                            maxCenter = Math.max(maxCenter, child.getCenterX());
                        }
                        // As in the column, the first child's NodeLayout object collects every
                        // later child through merge and becomes the row that the label switch
                        // measures.
                        NodeLayout merged = childrenLayout;
                        int state;
                        if (mode == 0) {
                            if (merged == null) {
                                childrenLayout = child;
                                state = enabled;
                                if (mode == 0) {
                                    if (state != 0) {
                                        merged = childrenLayout;
                                        merged.merge(child);
                                    }
                                    state = even;
                                }
                            } else {
                                merged = childrenLayout;
                                merged.merge(child);
                                state = even;
                            }
                        } else {
                            merged.merge(child);
                            state = even;
                        }
                        next: {
                            advance: {
                                if (mode == 0) {
                                    if (state != 0) {
                                        state = index;
                                        int limit = medianIndex;
                                        if (mode == 0) {
                                            if (state == limit) {
                                                median = child.getCenterX();
                                                state = enabled;
                                                if (mode != 0) {
                                                    break next;
                                                }
                                                if (state == 0) {
                                                    break advance;
                                                }
                                            }
                                            state = index;
                                            if (mode != 0) {
                                                break next;
                                            }
                                            limit = medianIndex + 1;
                                        }
                                        if (state != limit) {
                                            break advance;
                                        }
                                        median = (median + child.getCenterX()) * 0.5D;
                                        state = enabled;
                                        if (mode != 0) {
                                            break next;
                                        }
                                        if (state == 0) {
                                            break advance;
                                        }
                                    }
                                    state = index;
                                }
                                if (mode != 0) {
                                    break next;
                                }
                                if (state == medianIndex) {
                                    median = child.getCenterX();
                                }
                            }
                            // The child's stored edge path is emptied now; applyEdgeStyle fills it
                            // after the whole row is placed.
                            this.resetEdgePath(null, child, edge);
                            edge = edge.getNext();
                            index++;
                            state = enabled;
                        }
                        // With ENABLED false state is 0, so the loop returns to test the next
                        // edge.
                        if (state == 0) {
                            continue;
                        }
                    }
                    double dx = 0.0D;
                    double dy = 0.0D;
                    self = this;
                    if (mode == 0) {
                        apply: {
                            if (mode == 0) {
                                caseNorthWest: {
                                    caseWest: {
                                        caseNorth: {
                                            caseSouthWest: {
                                                caseSouth: {
                                                    caseNorthEast: {
                                                        // Mirrors the column switch on the x axis. The
                                                        // default centers the box on the children's x range,
                                                        // 3 on the median center, 1 aligns min x, 4 aligns
                                                        // max x, 5 puts the box one horizontalGap past the
                                                        // children's max x and 0 one gap before their min x.
                                                        // Codes 6 and 7 repeat 5 and 0 and also shift by
                                                        // minus the graph's vertical offset of the node.
                                                        switch (self.labelPosition) {
                                                            case 0:
                                                                break caseNorth;
                                                            case 1:
                                                                break caseNorthEast;
                                                            case 3:
                                                                break;
                                                            case 4:
                                                                break caseSouth;
                                                            case 5:
                                                                break caseSouthWest;
                                                            case 6:
                                                                break caseWest;
                                                            case 7:
                                                                break caseNorthWest;
                                                            default:
                                                                dx = (childrenLayout.getMaxX() + childrenLayout.getMinX()) * 0.5D - rootBounds.getCenterX();
                                                                if (mode == 0) {
                                                                    if (enabled != 0) {
                                                                        break;
                                                                    }
                                                                    break apply;
                                                                }
                                                                break loop;
                                                        }
                                                        dx = median - rootBounds.getCenterX();
                                                        if (mode != 0) {
                                                            break loop;
                                                        }
                                                        if (enabled == 0) {
                                                            break apply;
                                                        }
                                                    }
                                                    dx = childrenLayout.getMinX() - rootBounds.getX();
                                                    if (mode != 0) {
                                                        break loop;
                                                    }
                                                    if (enabled == 0) {
                                                        break apply;
                                                    }
                                                }
                                                dx = childrenLayout.getMaxX() - rootBounds.getMaxX();
                                                if (mode != 0) {
                                                    break loop;
                                                }
                                                if (enabled == 0) {
                                                    break apply;
                                                }
                                            }
                                            // Worked example for code 5 with the default gap:
                                            // children from x 0 to 300 and a box from 20 to 60
                                            // give dx = 300 - 20 + 40 = 320, so the box's min x
                                            // lands at 340, 40 past the row.
                                            dx = childrenLayout.getMaxX() - rootBounds.getMinX() + this.horizontalGap;
                                            if (mode != 0) {
                                                break loop;
                                            }
                                            if (enabled == 0) {
                                                break apply;
                                            }
                                        }
                                        dx = childrenLayout.getMinX() - rootBounds.getMaxX() - this.horizontalGap;
                                        if (mode != 0) {
                                            break loop;
                                        }
                                        if (enabled == 0) {
                                            break apply;
                                        }
                                    }
                                    dx = childrenLayout.getMaxX() - rootBounds.getMinX() + this.horizontalGap;
                                    dy = -this.graph.getVerticalOffset(node);
                                    if (mode != 0) {
                                        break loop;
                                    }
                                    if (enabled == 0) {
                                        break apply;
                                    }
                                }
                                dx = childrenLayout.getMinX() - rootBounds.getMaxX() - this.horizontalGap;
                                self = this;
                            }
                            dy = -self.graph.getVerticalOffset(node);
                        }
                        // The translate precedes the merge so the node's layout covers the box in
                        // its final position; the break then leaves the while loop.
                        layout.translate(dx, dy);
                        layout.merge(childrenLayout);
                        break;
                    }
                    // Reached only when MODE is nonzero.
                    EdgePath parentPath = self.graph.edgePath((Object) node.getParentEdge());
                    this.routeEdge(this.graph, node, bounds, layout, node.getParentEdge(), parentPath, parentAlignment);
                    return layout;
                }
            }
            // Styles each child edge in edge-list order. applyEdgeStyle writes the path from the
            // now-final child layout, then layout.applyEdge hands the edge to the node's merged
            // layout. A set ENABLED flag returns after the first edge, skipping the parent edge.
            Edge edge = node.getFirstEdge();
            while (edge != null) {
                this.applyEdgeStyle(bounds, this.getNodeLayout(edge.getTarget()), edge);
                result = layout;
                if (mode != 0) {
                    return result;
                }
                result.applyEdge(this.graph, edge);
                edge = edge.getNext();
                if (enabled != 0) {
                    return layout;
                }
                if (enabled != 0) {
                    break;
                }
            }
        }
        // A node without a parent edge, such as the tree root, is finished here. Every other node
        // has its parent edge bent by routeEdge, which adds bend points to layout measured from
        // this node's bounds; parentAlignment chooses the pattern.
        if (mode != 0 || node.getParentEdge() == null) {
            return layout;
        }
        self = this;
        EdgePath parentPath = self.graph.edgePath((Object) node.getParentEdge());
        this.routeEdge(this.graph, node, bounds, layout, node.getParentEdge(), parentPath, parentAlignment);
        result = layout;
        return result;
    }

    /**
     * Adds the bend points of the edge to the parent, depending on this layout's alignment,
     * the parent's alignment and the port constraint of the edge.
     */
    protected void routeEdge(LayoutGraph layoutGraph, Node node, NodeBounds bounds, NodeLayout layout, Edge edge, EdgePath path, byte parentAlignment) {
        int mode = LayoutFlags.MODE;
        int enabled = LayoutFlags.ENABLED ? 1 : 0;
        // -2 is what nodeEdgeStyle returns for STYLE_NONE, so such a call returns without bend
        // points and without finish. With MODE 0, -1 also ends the method silently; any other
        // value goes on to routing.
        byte alignmentValue = parentAlignment;
        int skip = -2;
        if (mode == 0) {
            if (alignmentValue == skip) {
                return;
            }
            alignmentValue = parentAlignment;
            skip = -1;
        }
        if (alignmentValue != skip) {
            // When the edge has no port constraint, the constraint for side 0 from
            // PortConstraint.forSide is used, so the side checks below read its answers.
            PortConstraint constraint = PortConstraint.forEdge(layoutGraph, edge);
            PortConstraint found = constraint;
            if (mode == 0) {
                if (found == null) {
                    found = PortConstraint.forSide((byte) 0);
                    constraint = found;
                }
            } else {
                constraint = found;
            }
            // right and bottom are the node's own far edges taken from bounds. Many bend points
            // instead use layout's merged extents (getMaxX, getMinY and so on), and these differ
            // from bounds once children have been merged in.
            double right = bounds.getX() + bounds.getWidth();
            double bottom = bounds.getY() + bounds.getHeight();
            // Bend points sit half or a quarter of a gap outside a box; with the default gaps of
            // 40 that is 20 or 10 units. Below, "above" means smaller y and "below" larger y.
            double halfVertical = this.verticalGap * 0.5D;
            double halfHorizontal = this.horizontalGap * 0.5D;
            double quarterVertical = this.verticalGap * 0.25D;
            double quarterHorizontal = this.horizontalGap * 0.25D;
            if (mode == 0) {
                routed: {
                    int side;
                    rightDone: {
                        rightCase: {
                            leftDone: {
                                leftCase: {
                                    // Chooses the routing pattern by this layout's alignment. Each
                                    // branch then switches on the parent's code and tests the
                                    // constraint's sides in a fixed order, adding points only for
                                    // the first side that matches. An alignment outside 0 to 3
                                    // skips straight to layout.finish.
                                    switch (this.alignment) {
                                        case 0:
                                            break leftCase;
                                        case 1:
                                            // CENTER child with a parent of 0 or 3: an east port
                                            // bends half a horizontal gap past the merged layout's
                                            // max x at its center height. A south port first bends
                                            // below bottom, then at that east point. A west port
                                            // bends a quarter gap before the box's min x.
                                            side = parentAlignment;
                                            centerRouted: {
                                                if (mode == 0) {
                                                    centerFinished: {
                                                        centerFromRight: {
                                                            switch (side) {
                                                                case 0:
                                                                case 3:
                                                                    side = constraint.isEast() ? 1 : 0;
                                                                    centerFromLeft: {
                                                                        if (mode == 0) {
                                                                            if (side != 0) {
                                                                                layout.addBendPoint(layout.getMaxX() + halfHorizontal, layout.getCenterY());
                                                                                side = enabled;
                                                                                if (mode != 0) {
                                                                                    break centerFromLeft;
                                                                                }
                                                                                if (side == 0) {
                                                                                    side = parentAlignment;
                                                                                    break centerFromLeft;
                                                                                }
                                                                            }
                                                                            side = constraint.isSouth() ? 1 : 0;
                                                                        }
                                                                        if (mode == 0) {
                                                                            if (side != 0) {
                                                                                layout.addBendPoint(layout.getCenterX(), bottom + halfVertical);
                                                                                layout.addBendPoint(layout.getMaxX() + halfHorizontal, layout.getCenterY());
                                                                                side = enabled;
                                                                                if (mode != 0) {
                                                                                    break centerFromLeft;
                                                                                }
                                                                                if (side == 0) {
                                                                                    side = parentAlignment;
                                                                                    break centerFromLeft;
                                                                                }
                                                                            }
                                                                            side = constraint.isWest() ? 1 : 0;
                                                                        }
                                                                        if (mode == 0) {
                                                                            if (side != 0) {
                                                                                layout.addBendPoint(bounds.getX() - quarterHorizontal, layout.getCenterY());
                                                                            }
                                                                            side = parentAlignment;
                                                                        }
                                                                    }
                                                                    // A JUSTIFY parent (3) additionally gets two points
                                                                    // half a vertical gap above the merged layout, first
                                                                    // at its center x and then at its min x, whichever
                                                                    // side matched above.
                                                                    if (mode == 0) {
                                                                        if (side == 3) {
                                                                            layout.addBendPoint(layout.getCenterX(), layout.getMinY() - halfVertical);
                                                                            layout.addBendPoint(layout.getMinX(), layout.getMinY() - halfVertical);
                                                                            side = enabled;
                                                                            if (mode != 0) {
                                                                                break centerRouted;
                                                                            }
                                                                            if (side != 0) {
                                                                                break;
                                                                            }
                                                                        }
                                                                        break centerFinished;
                                                                    }
                                                                    break centerRouted;
                                                                case 1:
                                                                    break;
                                                                case 2:
                                                                    break centerFromRight;
                                                                default:
                                                                    break centerFinished;
                                                            }
                                                            // CENTER child with a CENTER parent: north bends
                                                            // half a gap above the box, south half a gap below
                                                            // it, and west first a quarter gap before the box
                                                            // then above it. An east port adds nothing.
                                                            side = constraint.isNorth() ? 1 : 0;
                                                            if (mode == 0) {
                                                                if (side != 0) {
                                                                    layout.addBendPoint(layout.getCenterX(), bounds.getY() - halfVertical);
                                                                    side = enabled;
                                                                    if (mode != 0) {
                                                                        break centerRouted;
                                                                    }
                                                                    if (side == 0) {
                                                                        break centerFinished;
                                                                    }
                                                                }
                                                                side = constraint.isSouth() ? 1 : 0;
                                                            }
                                                            if (mode == 0) {
                                                                if (side != 0) {
                                                                    layout.addBendPoint(layout.getCenterX(), bottom + halfVertical);
                                                                    side = enabled;
                                                                    if (mode != 0) {
                                                                        break centerRouted;
                                                                    }
                                                                    if (side == 0) {
                                                                        break centerFinished;
                                                                    }
                                                                }
                                                                side = constraint.isWest() ? 1 : 0;
                                                            }
                                                            if (mode != 0) {
                                                                break centerRouted;
                                                            }
                                                            if (side == 0) {
                                                                break centerFinished;
                                                            }
                                                            layout.addBendPoint(bounds.getX() - quarterHorizontal, layout.getCenterY());
                                                            layout.addBendPoint(layout.getCenterX(), bounds.getY() - halfVertical);
                                                            side = enabled;
                                                            if (mode != 0) {
                                                                break centerRouted;
                                                            }
                                                            if (side == 0) {
                                                                break centerFinished;
                                                            }
                                                        }
                                                        // CENTER child with a RIGHT parent: east bends half
                                                        // a gap past the merged layout's max x, north above
                                                        // the box and then at that east point, and west a
                                                        // quarter gap before the box's min x. A south port
                                                        // adds nothing.
                                                        side = constraint.isEast() ? 1 : 0;
                                                        if (mode == 0) {
                                                            if (side != 0) {
                                                                layout.addBendPoint(layout.getMaxX() + halfHorizontal, layout.getCenterY());
                                                                side = enabled;
                                                                if (mode != 0) {
                                                                    break centerRouted;
                                                                }
                                                                if (side == 0) {
                                                                    break centerFinished;
                                                                }
                                                            }
                                                            side = constraint.isNorth() ? 1 : 0;
                                                        }
                                                        if (mode == 0) {
                                                            if (side != 0) {
                                                                layout.addBendPoint(layout.getCenterX(), bounds.getY() - halfVertical);
                                                                layout.addBendPoint(layout.getMaxX() + halfHorizontal, layout.getCenterY());
                                                                side = enabled;
                                                                if (mode != 0) {
                                                                    break centerRouted;
                                                                }
                                                                if (side == 0) {
                                                                    break centerFinished;
                                                                }
                                                            }
                                                            side = constraint.isWest() ? 1 : 0;
                                                        }
                                                        if (mode != 0) {
                                                            break centerRouted;
                                                        }
                                                        if (side != 0) {
                                                            layout.addBendPoint(bounds.getX() - quarterHorizontal, layout.getCenterY());
                                                        }
                                                    }
                                                    side = enabled;
                                                }
                                            }
                                            // With ENABLED false side is 0 here, so the CENTER
                                            // branch ends at finish.
                                            if (mode == 0) {
                                                if (side != 0) {
                                                    side = parentAlignment;
                                                    break;
                                                }
                                                break routed;
                                            }
                                            break;
                                        case 2:
                                            break rightCase;
                                        case 3:
                                            // JUSTIFY child: the side taken from the parent's code
                                            // decides which chain of checks below runs.
                                            side = parentAlignment;
                                            break;
                                        default:
                                            break routed;
                                    }
                                    justifyRouted: {
                                        if (mode == 0) {
                                            justifyFinished: {
                                                justifyFromRight: {
                                                    switch (side) {
                                                        case 0:
                                                        case 1:
                                                            // Parent 0 or 1: east bends a quarter gap past
                                                            // right, south below the box and then half a gap
                                                            // before the merged layout's min x, west half a gap
                                                            // before the box's min x. A CENTER parent (1) then
                                                            // also gets two points above the merged layout, at
                                                            // its center x and its max x.
                                                            side = constraint.isEast() ? 1 : 0;
                                                            justifyFromLeft: {
                                                                if (mode == 0) {
                                                                    if (side != 0) {
                                                                        layout.addBendPoint(right + quarterHorizontal, layout.getCenterY());
                                                                        side = enabled;
                                                                        if (mode != 0) {
                                                                            break justifyFromLeft;
                                                                        }
                                                                        if (side == 0) {
                                                                            side = parentAlignment;
                                                                            break justifyFromLeft;
                                                                        }
                                                                    }
                                                                    side = constraint.isSouth() ? 1 : 0;
                                                                }
                                                                if (mode == 0) {
                                                                    if (side != 0) {
                                                                        layout.addBendPoint(layout.getCenterX(), bottom + halfVertical);
                                                                        layout.addBendPoint(layout.getMinX() - halfHorizontal, layout.getCenterY());
                                                                        side = enabled;
                                                                        if (mode != 0) {
                                                                            break justifyFromLeft;
                                                                        }
                                                                        if (side == 0) {
                                                                            side = parentAlignment;
                                                                            break justifyFromLeft;
                                                                        }
                                                                    }
                                                                    side = constraint.isWest() ? 1 : 0;
                                                                }
                                                                if (mode == 0) {
                                                                    if (side != 0) {
                                                                        layout.addBendPoint(bounds.getX() - halfHorizontal, layout.getCenterY());
                                                                    }
                                                                    side = parentAlignment;
                                                                }
                                                            }
                                                            if (mode == 0) {
                                                                if (side == 1) {
                                                                    layout.addBendPoint(layout.getCenterX(), layout.getMinY() - halfVertical);
                                                                    layout.addBendPoint(layout.getMaxX(), layout.getMinY() - halfVertical);
                                                                    side = enabled;
                                                                    if (mode != 0) {
                                                                        break justifyRouted;
                                                                    }
                                                                    if (side != 0) {
                                                                        break;
                                                                    }
                                                                }
                                                                break justifyFinished;
                                                            }
                                                            break justifyRouted;
                                                        case 2:
                                                            break justifyFromRight;
                                                        case 3:
                                                            break;
                                                        default:
                                                            break justifyFinished;
                                                    }
                                                    // JUSTIFY child with a JUSTIFY parent: north bends
                                                    // above the box, south below it, and east a quarter
                                                    // gap past right and then above the box. A west port
                                                    // adds nothing.
                                                    side = constraint.isNorth() ? 1 : 0;
                                                    if (mode == 0) {
                                                        if (side != 0) {
                                                            layout.addBendPoint(layout.getCenterX(), bounds.getY() - halfVertical);
                                                            side = enabled;
                                                            if (mode != 0) {
                                                                break justifyRouted;
                                                            }
                                                            if (side == 0) {
                                                                break justifyFinished;
                                                            }
                                                        }
                                                        side = constraint.isSouth() ? 1 : 0;
                                                    }
                                                    if (mode == 0) {
                                                        if (side != 0) {
                                                            layout.addBendPoint(layout.getCenterX(), bottom + halfVertical);
                                                            side = enabled;
                                                            if (mode != 0) {
                                                                break justifyRouted;
                                                            }
                                                            if (side == 0) {
                                                                break justifyFinished;
                                                            }
                                                        }
                                                        side = constraint.isEast() ? 1 : 0;
                                                    }
                                                    if (mode != 0) {
                                                        break justifyRouted;
                                                    }
                                                    if (side == 0) {
                                                        break justifyFinished;
                                                    }
                                                    layout.addBendPoint(right + quarterHorizontal, layout.getCenterY());
                                                    layout.addBendPoint(layout.getCenterX(), bounds.getY() - halfVertical);
                                                    side = enabled;
                                                    if (mode != 0) {
                                                        break justifyRouted;
                                                    }
                                                    if (side == 0) {
                                                        break justifyFinished;
                                                    }
                                                }
                                                // JUSTIFY child with a RIGHT parent: east bends a
                                                // quarter gap past right, north above the box and
                                                // then half a gap before the merged min x, and west
                                                // a quarter gap before the merged min x.
                                                side = constraint.isEast() ? 1 : 0;
                                                if (mode == 0) {
                                                    if (side != 0) {
                                                        layout.addBendPoint(right + quarterHorizontal, layout.getCenterY());
                                                        side = enabled;
                                                        if (mode != 0) {
                                                            break justifyRouted;
                                                        }
                                                        if (side == 0) {
                                                            break justifyFinished;
                                                        }
                                                    }
                                                    side = constraint.isNorth() ? 1 : 0;
                                                }
                                                if (mode == 0) {
                                                    if (side != 0) {
                                                        layout.addBendPoint(layout.getCenterX(), bounds.getY() - halfVertical);
                                                        layout.addBendPoint(layout.getMinX() - halfHorizontal, layout.getCenterY());
                                                        side = enabled;
                                                        if (mode != 0) {
                                                            break justifyRouted;
                                                        }
                                                        if (side == 0) {
                                                            break justifyFinished;
                                                        }
                                                    }
                                                    side = constraint.isWest() ? 1 : 0;
                                                }
                                                if (mode != 0) {
                                                    break justifyRouted;
                                                }
                                                if (side != 0) {
                                                    layout.addBendPoint(layout.getMinX() - quarterHorizontal, layout.getCenterY());
                                                }
                                            }
                                            side = enabled;
                                        }
                                    }
                                    if (mode != 0) {
                                        break leftDone;
                                    }
                                    if (side == 0) {
                                        break routed;
                                    }
                                }
                                side = parentAlignment;
                            }
                            leftRouted: {
                                if (mode == 0) {
                                    leftFinished: {
                                        leftFromRight: {
                                            switch (side) {
                                                case 0:
                                                    // LEFT child with a LEFT parent: east bends half a
                                                    // gap past right, south a quarter gap below bottom
                                                    // and then half a gap before the box, west half a
                                                    // gap before the box. A north port adds nothing.
                                                    side = constraint.isEast() ? 1 : 0;
                                                    if (mode == 0) {
                                                        if (side != 0) {
                                                            layout.addBendPoint(right + halfHorizontal, layout.getCenterY());
                                                            side = enabled;
                                                            if (mode != 0) {
                                                                break leftRouted;
                                                            }
                                                            if (side == 0) {
                                                                break leftFinished;
                                                            }
                                                        }
                                                        side = constraint.isSouth() ? 1 : 0;
                                                    }
                                                    if (mode == 0) {
                                                        if (side != 0) {
                                                            layout.addBendPoint(layout.getCenterX(), bottom + quarterVertical);
                                                            layout.addBendPoint(bounds.getX() - halfHorizontal, layout.getCenterY());
                                                            side = enabled;
                                                            if (mode != 0) {
                                                                break leftRouted;
                                                            }
                                                            if (side == 0) {
                                                                break leftFinished;
                                                            }
                                                        }
                                                        side = constraint.isWest() ? 1 : 0;
                                                    }
                                                    if (mode == 0) {
                                                        if (side != 0) {
                                                            layout.addBendPoint(bounds.getX() - halfHorizontal, layout.getCenterY());
                                                            side = enabled;
                                                            if (mode != 0) {
                                                                break leftRouted;
                                                            }
                                                            if (side != 0) {
                                                                break;
                                                            }
                                                        }
                                                        break leftFinished;
                                                    }
                                                    break leftRouted;
                                                case 1:
                                                    break;
                                                case 2:
                                                case 3:
                                                    break leftFromRight;
                                                default:
                                                    break leftFinished;
                                            }
                                            // LEFT child with a CENTER parent: north bends half a
                                            // gap above the box, south a quarter gap below it, and
                                            // west before the box and then half a gap above the
                                            // merged layout. An east port adds nothing.
                                            side = constraint.isNorth() ? 1 : 0;
                                            if (mode == 0) {
                                                if (side != 0) {
                                                    layout.addBendPoint(layout.getCenterX(), bounds.getY() - halfVertical);
                                                    side = enabled;
                                                    if (mode != 0) {
                                                        break leftRouted;
                                                    }
                                                    if (side == 0) {
                                                        break leftFinished;
                                                    }
                                                }
                                                side = constraint.isSouth() ? 1 : 0;
                                            }
                                            if (mode == 0) {
                                                if (side != 0) {
                                                    layout.addBendPoint(layout.getCenterX(), bottom + quarterVertical);
                                                    side = enabled;
                                                    if (mode != 0) {
                                                        break leftRouted;
                                                    }
                                                    if (side == 0) {
                                                        break leftFinished;
                                                    }
                                                }
                                                side = constraint.isWest() ? 1 : 0;
                                            }
                                            if (mode != 0) {
                                                break leftRouted;
                                            }
                                            if (side == 0) {
                                                break leftFinished;
                                            }
                                            layout.addBendPoint(bounds.getX() - halfHorizontal, layout.getCenterY());
                                            layout.addBendPoint(layout.getCenterX(), layout.getMinY() - halfVertical);
                                            side = enabled;
                                            if (mode != 0) {
                                                break leftRouted;
                                            }
                                            if (side == 0) {
                                                break leftFinished;
                                            }
                                        }
                                        // LEFT child with a parent of 2 or 3: east bends past
                                        // right and then above the merged layout, north above the
                                        // box, south a quarter gap below. A RIGHT parent (2) then
                                        // always gets two more points half a gap before the merged
                                        // min x, at its center height and at its max y.
                                        side = constraint.isEast() ? 1 : 0;
                                        leftEastChecked: {
                                            if (mode == 0) {
                                                if (side != 0) {
                                                    layout.addBendPoint(right + halfHorizontal, layout.getCenterY());
                                                    layout.addBendPoint(layout.getCenterX(), layout.getMinY() - halfVertical);
                                                    side = enabled;
                                                    if (mode != 0) {
                                                        break leftEastChecked;
                                                    }
                                                    if (side == 0) {
                                                        side = parentAlignment;
                                                        break leftEastChecked;
                                                    }
                                                }
                                                side = constraint.isNorth() ? 1 : 0;
                                            }
                                            if (mode == 0) {
                                                if (side != 0) {
                                                    layout.addBendPoint(layout.getCenterX(), bounds.getY() - halfVertical);
                                                    side = enabled;
                                                    if (mode != 0) {
                                                        break leftEastChecked;
                                                    }
                                                    if (side == 0) {
                                                        side = parentAlignment;
                                                        break leftEastChecked;
                                                    }
                                                }
                                                side = constraint.isSouth() ? 1 : 0;
                                            }
                                            if (mode == 0) {
                                                if (side != 0) {
                                                    layout.addBendPoint(layout.getCenterX(), bottom + quarterVertical);
                                                }
                                                side = parentAlignment;
                                            }
                                        }
                                        if (mode != 0) {
                                            break leftRouted;
                                        }
                                        if (side == 2) {
                                            layout.addBendPoint(layout.getMinX() - halfHorizontal, layout.getCenterY());
                                            layout.addBendPoint(layout.getMinX() - halfHorizontal, layout.getMaxY());
                                        }
                                    }
                                    side = enabled;
                                }
                            }
                            if (mode != 0) {
                                break rightDone;
                            }
                            if (side == 0) {
                                break routed;
                            }
                        }
                        side = parentAlignment;
                    }
                    rightFromLeft: {
                        rightFromCenter: {
                            if (mode == 0) {
                                // RIGHT child: parents 0 and 3 go to the final east, north and
                                // south chain, parent 1 to the north, south and west chain, and
                                // parent 2 tests east, north and then west. Any other parent code
                                // routes nothing.
                                switch (side) {
                                    case 0:
                                    case 3:
                                        break rightFromLeft;
                                    case 1:
                                        break rightFromCenter;
                                    case 2:
                                        side = constraint.isEast() ? 1 : 0;
                                        break;
                                    default:
                                        break routed;
                                }
                            }
                            // RIGHT child with a RIGHT parent: east gives one point at right plus
                            // half a gap, at the merged center height. For a box from x 100 to 160
                            // and the default gap that point is at x = 180.
                            if (mode == 0) {
                                if (side != 0) {
                                    layout.addBendPoint(right + halfHorizontal, layout.getCenterY());
                                    if (mode != 0) {
                                        return;
                                    }
                                    if (enabled == 0) {
                                        break routed;
                                    }
                                }
                                // North bends a quarter gap above the box and then half a gap
                                // before its min x; west bends only at that min-x point.
                                side = constraint.isNorth() ? 1 : 0;
                            }
                            if (mode == 0) {
                                if (side != 0) {
                                    layout.addBendPoint(layout.getCenterX(), bounds.getY() - quarterVertical);
                                    layout.addBendPoint(bounds.getX() - halfHorizontal, layout.getCenterY());
                                    if (mode != 0) {
                                        return;
                                    }
                                    if (enabled == 0) {
                                        break routed;
                                    }
                                }
                                side = constraint.isWest() ? 1 : 0;
                            }
                            if (mode == 0) {
                                if (side == 0) {
                                    break routed;
                                }
                                layout.addBendPoint(bounds.getX() - halfHorizontal, layout.getCenterY());
                                if (mode != 0) {
                                    return;
                                }
                                side = enabled;
                            }
                            if (side == 0) {
                                break routed;
                            }
                        }
                        // RIGHT child with a CENTER parent: north bends a quarter gap above the
                        // box, south half a gap past the merged max y, and west before the box and
                        // then past the merged max y.
                        int northSide = constraint.isNorth() ? 1 : 0;
                        if (mode == 0) {
                            if (northSide != 0) {
                                layout.addBendPoint(layout.getCenterX(), bounds.getY() - quarterVertical);
                                if (mode != 0) {
                                    return;
                                }
                                if (enabled == 0) {
                                    break routed;
                                }
                            }
                            northSide = constraint.isSouth() ? 1 : 0;
                        }
                        if (mode == 0) {
                            if (northSide != 0) {
                                layout.addBendPoint(layout.getCenterX(), layout.getMaxY() + halfVertical);
                                if (mode != 0) {
                                    return;
                                }
                                if (enabled == 0) {
                                    break routed;
                                }
                            }
                            northSide = constraint.isWest() ? 1 : 0;
                        }
                        if (mode == 0) {
                            if (northSide == 0) {
                                break routed;
                            }
                            layout.addBendPoint(bounds.getX() - halfHorizontal, layout.getCenterY());
                            layout.addBendPoint(layout.getCenterX(), layout.getMaxY() + halfVertical);
                            if (mode != 0) {
                                return;
                            }
                            northSide = enabled;
                        }
                        if (northSide == 0) {
                            break routed;
                        }
                    }
                    // RIGHT child with a parent of 0 or 3: east bends past right and then past the
                    // merged max y, north a quarter gap above the box, south half a gap below it.
                    // Since eastSide ends as the parent's code, a LEFT parent (0) then always gets
                    // two points half a gap before the merged min x, at its center height and its
                    // min y.
                    int eastSide = constraint.isEast() ? 1 : 0;
                    rightEastChecked: {
                        if (mode == 0) {
                            if (eastSide != 0) {
                                layout.addBendPoint(right + halfHorizontal, layout.getCenterY());
                                layout.addBendPoint(layout.getCenterX(), layout.getMaxY() + halfVertical);
                                eastSide = enabled;
                                if (mode != 0) {
                                    break rightEastChecked;
                                }
                                if (eastSide == 0) {
                                    eastSide = parentAlignment;
                                    break rightEastChecked;
                                }
                            }
                            eastSide = constraint.isNorth() ? 1 : 0;
                        }
                        if (mode == 0) {
                            if (eastSide != 0) {
                                layout.addBendPoint(layout.getCenterX(), bounds.getY() - quarterVertical);
                                eastSide = enabled;
                                if (mode != 0) {
                                    break rightEastChecked;
                                }
                                if (eastSide == 0) {
                                    eastSide = parentAlignment;
                                    break rightEastChecked;
                                }
                            }
                            eastSide = constraint.isSouth() ? 1 : 0;
                        }
                        if (mode == 0) {
                            if (eastSide != 0) {
                                layout.addBendPoint(layout.getCenterX(), bottom + halfVertical);
                            }
                            eastSide = parentAlignment;
                        }
                    }
                    if (eastSide == 0) {
                        layout.addBendPoint(layout.getMinX() - halfHorizontal, layout.getCenterY());
                        layout.addBendPoint(layout.getMinX() - halfHorizontal, layout.getMinY());
                    }
                }
                // With MODE 0, finish runs on every path that reached routing, including
                // alignments that matched no case and constraints that matched no side.
                layout.finish();
            }
            return;
        }
    }

    /**
     * Empties the edge's stored path in the graph. layoutNode calls it for every child edge while
     * arranging, passing null for bounds.
     */
    protected void resetEdgePath(NodeBounds bounds, NodeLayout layout, Edge edge) {
        this.graph.edgePath((Object) edge).clear();
    }

    /**
     * Writes a child edge's path from the graph's offset for that edge and the child layout's
     * center, then gives that path to the child layout. STYLE_NONE returns before the path is
     * cleared or handed over.
     */
    protected void applyEdgeStyle(NodeBounds bounds, NodeLayout layout, Edge edge) {
        int mode = LayoutFlags.MODE;
        int enabled = LayoutFlags.ENABLED ? 1 : 0;
        TreeLayout self = this;
        if (mode == 0) {
            if (self.edgeStyle == 3) {
                return;
            }
            self = this;
        }
        EdgePath path = self.graph.edgePath((Object) edge);
        // Every style that reaches here starts from an empty path, so repeated calls do not pile
        // up points. Styles other than 1 and 2 leave it empty.
        path.clear();
        if (mode == 0) {
            styled: {
                switch (this.edgeStyle) {
                    case 1:
                        {
                            // DIRECT: for LEFT or RIGHT the points are (offset.x, 0) and (child
                            // center x, 0); for CENTER or JUSTIFY they are (0, offset.y) and (0,
                            // child center y). These lines are the ones where layoutNode ended the
                            // children's segments. An offset of (15, 30) and a child centered at
                            // (120, 80) under LEFT give (15, 0) then (120, 0).
                            PointOffset offset = this.graph.getOffset(edge);
                            int align = this.alignment;
                            int other;
                            verticalDone: {
                                verticalCase: {
                                    if (mode == 0) {
                                        if (align != 2) {
                                            other = this.alignment;
                                            if (mode != 0) {
                                                break verticalDone;
                                            }
                                            if (other != 0) {
                                                break verticalCase;
                                            }
                                        }
                                        path.addPoint(offset.x, 0.0D);
                                        path.addPoint(layout.getCenterX(), 0.0D);
                                        if (mode != 0) {
                                            return;
                                        }
                                        align = enabled;
                                    }
                                    if (align == 0) {
                                        break styled;
                                    }
                                }
                                path.addPoint(0.0D, offset.y);
                                path.addPoint(0.0D, layout.getCenterY());
                                if (mode != 0) {
                                    return;
                                }
                                other = enabled;
                            }
                            if (other != 0) {
                                break;
                            }
                            break styled;
                        }
                    case 2:
                        break;
                    default:
                        break styled;
                }
                // ORTHOGONAL adds one corner: (child center x, offset.y) for LEFT or RIGHT, or
                // (offset.x, child center y) for CENTER or JUSTIFY.
                PointOffset offset = this.graph.getOffset(edge);
                int align = this.alignment;
                bent: {
                    if (mode == 0) {
                        if (align != 2) {
                            align = this.alignment;
                            if (mode != 0) {
                                break bent;
                            }
                            if (align != 0) {
                                path.addPoint(offset.x, layout.getCenterY());
                                break styled;
                            }
                        }
                        path.addPoint(layout.getCenterX(), offset.y);
                        if (mode != 0) {
                            return;
                        }
                        align = enabled;
                    }
                }
                if (align != 0) {
                    path.addPoint(offset.x, layout.getCenterY());
                }
            }
            // The child layout receives the path object just filled for this edge.
            layout.setEdgePath(path);
        }
    }

    public byte getAlignment() {
        return this.alignment;
    }

    /**
     * Not range-checked. The new code is read by the next layoutNode, routeEdge, applyEdgeStyle,
     * nodeEdgeStyle or getComparator call, so it affects every node laid out after the change.
     */
    public void setAlignment(byte alignment) {
        this.alignment = alignment;
    }

    public byte getLabelPosition() {
        return this.labelPosition;
    }

    /**
     * Code 2 and any value outside 0 to 7 get the centered default placement in layoutNode.
     */
    public void setLabelPosition(byte labelPosition) {
        this.labelPosition = labelPosition;
    }

    /**
     * Maps this layout to the value routeEdge takes as parentAlignment: -2 for STYLE_NONE, which
     * makes routeEdge return at once, and otherwise the alignment code.
     */
    protected byte nodeEdgeStyle(Node node) {
        byte value = this.edgeStyle;
        if (LayoutFlags.MODE == 0) {
            if (value == 3) {
                return -2;
            }
            value = this.alignment;
        }
        return value;
    }

    public byte getEdgeStyle() {
        return this.edgeStyle;
    }

    /**
     * Setting STYLE_NONE also makes nodeEdgeStyle return -2 and makes applyEdgeStyle leave paths
     * untouched.
     */
    public void setEdgeStyle(byte edgeStyle) {
        this.edgeStyle = edgeStyle;
    }

    public double getVerticalGap() {
        return this.verticalGap;
    }

    /**
     * Any double is accepted. The value scales the column stacking distance, the label offsets and
     * every vertical bend offset.
     */
    public void setVerticalGap(double verticalGap) {
        this.verticalGap = verticalGap;
    }

    public double getHorizontalGap() {
        return this.horizontalGap;
    }

    /**
     * Any double is accepted. The value scales the row spacing, the east and west label offsets
     * and every horizontal bend offset.
     */
    public void setHorizontalGap(double horizontalGap) {
        this.horizontalGap = horizontalGap;
    }

    /**
     * LEFT and RIGHT get the comparator built with false, which compares horizontal target offsets
     * and so matches the row arrangement. Every other code gets the one comparing vertical
     * offsets, matching the column.
     */
    public Comparator getComparator() {
        byte value = this.alignment;
        if (LayoutFlags.MODE == 0) {
            if (value == 0) {
                return reverseComparator;
            }
            value = this.alignment;
        }
        if (value != 2) {
            return forwardComparator;
        }
        return reverseComparator;
    }

    /**
     * Orders edges by the vertical or horizontal offset of their target nodes.
     */
    static final class DirectionComparator implements Comparator {
        /**
         * Selects the axis: true compares the vertical offsets of the edge targets, false their
         * horizontal offsets.
         */
        private final boolean ascending;
        /**
         * Multiplies every result; -1 reverses the order, and 0 makes all edges compare equal.
         */
        private int sign = 1;

        public int getSign() {
            return this.sign;
        }

        /**
         * The two instances are static and shared, so a new sign reorders edges for every
         * TreeLayout that uses them.
         */
        public void setSign(int sign) {
            this.sign = sign;
        }

        DirectionComparator(boolean ascending) {
            this.ascending = ascending;
        }

        /**
         * Both arguments must be Edge objects whose getGraph() is a LayoutGraph; otherwise the
         * casts throw ClassCastException.
         */
        public int compare(Object first, Object second) {
            int mode = LayoutFlags.MODE;
            Edge firstEdge = (Edge) first;
            Edge secondEdge = (Edge) second;
            LayoutGraph graph = (LayoutGraph) firstEdge.getGraph();
            double difference;
            int factor;
            // With ENABLED set, the true comparator swaps its vertical difference for the
            // horizontal one.
            if (this.ascending) {
                difference = graph.getVerticalOffset(firstEdge.getTarget()) - graph.getVerticalOffset(secondEdge.getTarget());
                factor = LayoutFlags.ENABLED ? 1 : 0;
                if (mode == 0) {
                    if (factor != 0) {
                        difference = graph.getHorizontalOffset(firstEdge.getTarget()) - graph.getHorizontalOffset(secondEdge.getTarget());
                    }
                    factor = this.sign;
                }
            } else {
                difference = graph.getHorizontalOffset(firstEdge.getTarget()) - graph.getHorizontalOffset(secondEdge.getTarget());
                factor = this.sign;
            }
            // Reduces the difference to its sign: -3.5 gives -1, 0 gives 0 and 7 gives 1. A NaN
            // difference starts as -1, is turned into 1 by the re-check and then into 0, so it
            // compares equal before the sign is applied.
            int result = difference > 0.0D ? 1 : difference == 0.0D ? 0 : -1;
            if (mode == 0) {
                if (result > 0) {
                    result = 1;
                    return factor * result;
                }
                result = difference < 0.0D ? -1 : difference == 0.0D ? 0 : 1;
            }
            if (mode == 0) {
                result = result < 0 ? -1 : 0;
            }
            return factor * result;
        }
    }
}
