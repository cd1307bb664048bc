package unnamed;

/* This class wraps element data and metadata for all the elements in a
   template, encapsulating most layout maintenance logic. */
public final class LayoutContext {
    /**
     * Parallel arrays indexed by element index, with capacity starting at 8 and doubling. Element
     * i's bounds are bounds[4i..4i+3] as minX, minY, maxX, maxY. attributes keeps type and flag
     * bits (hovered 1, marked 2, selected 4, pinned 8) in the low 16 bits and the kind in the high
     * 16 bits.
     */
    public Object elements[];
    public float[] bounds;

    /** Miscellaneous attribute fields. */
    public int[] attributes;

    /** Hashtable of elements in this context, the key combines the
        object's hash and the kind identifier. */

    public int[] buckets;

    /** Element priorities. */
    public int[] priorities;

    /** Elements are sorted in descending priority order on this array. */
    public int[] sortedOrder;

    /** Size of the context in terms of the number of elements registered. */
    public int size;

    /** Resized bounding box that encloses all the elements, the variable
        width/height is the distance from minX/minY to maxX/maxY. */
    public double minX, minY, width, height;

    /** Does the bounding box need to be completely recomputed? */
    public boolean fullRecompute = true;

    /** Is the bounding box dirty and in need of recomputation? */
    public boolean boundsDirty;

    /** Is the sorted order array inconsistent with the priority values? */
    private boolean sortDirty = false;

    public LayoutContext() {
        size = 0;
        elements = new Object[8];
        bounds = new float[elements.length * 4];
        attributes = new int[elements.length];
        // Fixed at 1024 slots and never grown; -1 means empty. Each slot caches one index and
        // collisions overwrite it, so findIndex falls back to a linear scan.
        buckets = new int[1024];
        priorities = new int[elements.length];
        sortedOrder = new int[elements.length];

        for (int i = 0; i < buckets.length; ++i) {
            buckets[i] = -1;
        }
    }

    /** Compute the hash key for the given object and kind. */
    private int hash(int oldHash, int kind) {
        // Pairs the hash with the kind. For example, oldHash 3 and kind 1 give ((4*5)>>1)+3 = 13.
        return Math.abs((((oldHash + kind) * (oldHash + kind + 1)) >> 1) +
            oldHash);
    }

    /** Doubles the capacity of all the data structures. */
    private void grow() {
        Object[] oldElements = elements;
        float[] oldBounds = bounds;
        int[] oldAttrs = attributes;
        int[] oldOrder = priorities;
        int[] oldSorted = sortedOrder;
        // bounds needs four floats per element, so its new length is eight times the old element
        // capacity. Only the first size entries are copied. buckets stays as is because indices do
        // not change.
        elements = new Object[oldElements.length << 1];
        bounds = new float[oldElements.length << 3];
        attributes = new int[oldElements.length << 1];
        priorities = new int[oldElements.length << 1];
        sortedOrder = new int[oldElements.length << 1];

        System.arraycopy(oldElements, 0, elements, 0, size);
        System.arraycopy(oldBounds, 0, bounds, 0, size << 2);
        System.arraycopy(oldAttrs, 0, attributes, 0, size);
        System.arraycopy(oldOrder, 0, priorities, 0, size);
        System.arraycopy(oldSorted, 0, sortedOrder, 0, size);
    }

    /**
     * Inserts an object with the given kind and priority, or updates the
     * priority if it is already present.
     *
     * @return the index of the object
     */
    public final int insert(Object o, int kind, int priority) {
        // Re-inserting the same object with the same kind only updates its priority, marking the
        // order for sorting if it changed, and keeps its index.
        int hash = hash(o.hashCode(), kind) % buckets.length;
        int index;

        if ((index = findIndex(o, kind, hash)) > -1) {
            sortDirty |= priorities[index] != priority;
            priorities[index] = priority;
            return index;
        }

        if (size == elements.length) {
            grow();
        }
        // Appended at the end and placed last in sortedOrder. The order needs sorting only if this
        // priority exceeds that of the element currently sorted last.
        elements[index = size] = o;
        bounds[4 * index] =
            bounds[4 * index + 1] =
                bounds[4 * index + 2] = bounds[4 * index + 3] = 0;
        attributes[index] = 0;
        priorities[index] = priority;
        buckets[hash] = index;
        sortedOrder[index] = index;
        // The kind goes into the high 16 bits, and the flag bits start cleared.
        setKind(index, kind);
        sortDirty |=
            index > 0 && priorities[sortedOrder[index - 1]] < priority;
        ++size;
        return index;
    }

    public final int indexOf(Object o, int kind) {
        return findIndex(o, kind, hash(o.hashCode(), kind) % buckets.length);
    }

    /**
     * Matches by identity and kind, not equals(). A cache hit is checked first; on a miss the
     * linear scan result is cached in the slot.
     */
    private int findIndex(Object o, int kind, int hash) {
        if (buckets[hash] > -1 && getObject(buckets[hash]) == o &&
            getKind(buckets[hash]) == kind) {
            return buckets[hash];
        }

        for (int i = 0; i < size; ++i) {
            if (elements[i] == o && getKind(i) == kind) {
                buckets[hash] = i;
                return i;
            }
        }
        return -1;
    }

    /** Move or copy a range of elements from index 'from' up to 'size' to
        index 'to'. */
    private void moveRange(int from, int to) {
        // Shifts entries from..size-1 down to start at to, dropping to..from-1. For example,
        // remove(2) with size 5 moves 3,4 to 2,3 and leaves size 4. sortedOrder keeps its relative
        // order and is renumbered the same way.
        int nBytes = size - from, i, j;
        System.arraycopy(elements, from, elements, to, nBytes);
        System.arraycopy(bounds, 4 * from, bounds, 4 * to, 4 * nBytes);
        System.arraycopy(attributes, from, attributes, to, nBytes);
        System.arraycopy(priorities, from, priorities, to, nBytes);

        for (i = j = 0; i < size; ++i) {
            if (sortedOrder[i] >= from) {
                sortedOrder[j++] = sortedOrder[i] - from + to;
            }
            else if (sortedOrder[i] < to) {
                sortedOrder[j++] = sortedOrder[i];
            }
        }

        for (i = 0; i < buckets.length; ++i) {
            if (buckets[i] >= Math.min(from, to)) {
                // Slots pointing into the dropped range are emptied, and those above it are
                // shifted.
                buckets[i] = buckets[i] >= from ? buckets[i] - from + to : -1;
            }
        }
        size += to - from;
    }

    /** Remove element at 'index' and decrement counter. */
    public final void remove(int index) {
        moveRange(index + 1, index);
        // Once empty, the next setBounds starts the box afresh instead of widening a stale one;
        // otherwise recomputeBounds shrinks the box.
        fullRecompute |= size == 0;
        boundsDirty = true;
    }

    public final int getType(int index) {
        return attributes[index] & 65535;
    }

    public final void setType(int index, int type) {
        // type must fit in 16 bits. The flag bits live in the same low half, so setType overwrites
        // them.
        attributes[index] = (attributes[index] & 0xffff0000) | type;
    }

    private void setBit(int index, boolean flag, int bit) {
        if (flag)
            attributes[index] |= bit;
        else
            attributes[index] &= ~bit;
    }

    private boolean hasAllBits(int index, int bits) {
        if ((getType(index) & bits) == bits) {
            return true;
        }
        return false;
    }

    private boolean hasAnyBit(int index, int bits) {
        if ((getType(index) & bits) > 0) {
            return true;
        }
        return false;
    }

    public final void setPinned(int index, boolean b) {
        setBit(index, b, 8);
    }

    public final void setHovered(int index, boolean b) {
        setBit(index, b, 1);
    }

    public final void setMarked(int index, boolean b) {
        setBit(index, b, 2);
    }

    public final void setSelected(int index, boolean b) {
        setBit(index, b, 4);
    }

    public final boolean isHovered(int index) {
        return hasAllBits(index, 1);
    }

    public final boolean isMarked(int index) {
        return hasAllBits(index, 2);
    }

    public final boolean isSelected(int index) {
        return hasAllBits(index, 4);
    }

    public final boolean hasAnyFlag(int index) {
        return hasAnyBit(index, 15);
    }

    public final void setKind(int index, int kind) {
        attributes[index] = (attributes[index] & 65535) | (kind << 16);
    }

    public final Object getObject(int index) {
        return elements[index];
    }

    public final int getKind(int index) {
        // Arithmetic shift: only kinds 0..32767 read back unchanged.
        return (attributes[index] >> 16);
    }

    /**
     * Coordinates are narrowed to float. The overall box only grows here; the first call after
     * fullRecompute starts it from this element.
     */
    public final void setBounds(int i, double minx, double miny, double maxx,
        double maxy) {
        int index = i * 4;
        bounds[index] = (float) minx;
        bounds[index + 1] = (float) miny;
        bounds[index + 2] = (float) maxx;
        bounds[index + 3] = (float) maxy;

        if (fullRecompute) {
            fullRecompute = false;
            boundsDirty = false;
            minX = minx;
            minY = miny;
            width = maxx - minx;
            height = maxy - miny;
            return;
        }

        // Union with the new box. For example, minX 0 and width 10 plus a box from 5 to 20 gives
        // width 20. Shrinking waits for recomputeBounds, hence boundsDirty.
        width = Math.max(minX + width, maxx) - (minX = Math.min(minX, minx));
        height = Math.max(minY + height, maxy) - (minY = Math.min(minY, miny));
        boundsDirty = true;
    }

    /**
     * Rebuilds the box from every stored bounds. It is skipped while fullRecompute is set or
     * nothing changed.
     */
    public final void recomputeBounds() {
        if (fullRecompute || !boundsDirty) {
            return;
        }

        minX = bounds[0];
        minY = bounds[1];
        width = bounds[2] - minX;
        height = bounds[3] - minY;

        for (int i = 1; i < size; ++i) {
            width =
                Math.max(minX + width, bounds[i * 4 + 2]) -
                (minX = Math.min(minX, bounds[i * 4]));

            height =
                Math.max(minY + height, bounds[i * 4 + 3]) -
                (minY = Math.min(minY, bounds[i * 4 + 1]));
        }
        boundsDirty = false;
    }

    /**
     * Quicksort of sortedOrder into descending priority. The priorities themselves are not moved.
     */
    private void sort(int a, int b) {
        if (b > a) {
            int mid = partition(a, b);
            sort(a, mid - 1);
            sort(mid + 1, b);
        }
    }

    private int partition(int a, int b) {
        // The pivot is the last entry in the range. The i != b and j != a guards stop the scans at
        // the range ends.
        int i = a - 1, j = b;
        int mid = sortedOrder[b];
        int v = priorities[mid];

        for (;;) {
            while (v < priorities[sortedOrder[++i]] && i != b);
            while (v > priorities[sortedOrder[--j]] && j != a);
            if (i >= j) {
                break;
            }
            swap(i, j);
        }
        swap(i, b);
        return i;
    }

    private void swap(int a, int b) {
        int t = sortedOrder[a];
        sortedOrder[a] = sortedOrder[b];
        sortedOrder[b] = t;
    }

    /**
     * Sorting is lazy, so callers that rely on descending order must call this first.
     */
    public final void ensureSorted() {
        if (sortDirty) {
            sort(0, size - 1);
            sortDirty = false;
        }
    }
}
