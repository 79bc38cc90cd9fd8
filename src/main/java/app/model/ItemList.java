/*
 * Holds a copied list of RangePair items with a count and a flag. equals and hashCode use the
 * items and the flag but ignore count, so instances differing only in count are equal.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public final class ItemList {
    public final List<RangePair> items;
    public final int count;
    public final boolean flag;

    public ItemList(List<RangePair> list, int count, boolean flag) {
        this.items = new ArrayList<>(list);
        this.count = count;
        this.flag = flag;
    }

    public List<RangePair> getItems() {
        return this.items;
    }

    public int getCount() {
        return this.count;
    }

    /**
     * Compares only the item list, ignoring flag and count.
     */
    public boolean itemsEqual(List<RangePair> other) {
        return this.items.equals(other);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ItemList)) return false;
        ItemList other = (ItemList) o;
        return this.items.equals(other.getItems()) && this.flag == other.flag;
    }

    @Override
    public int hashCode() {
        return this.items.hashCode() ^ Boolean.valueOf(this.flag).hashCode();
    }

    @Override
    public String toString() {
        return "{ " + this.items + " }";
    }
}
