/*
 * Value object pairing two PairItems with a PairInfo and an enabled flag; equality and hashing
 * cover first, second and info through the null-safe helpers, while enabled is ignored.
 */
package app.model;

import pairs.PairInfo;
import pairs.PairItem;

public final class RangePair {
    public final PairItem first;
    public final PairItem second;
    public final PairInfo info;
    public final boolean enabled;

    public RangePair(PairItem a, PairItem b, PairInfo info, boolean enabled) {
        this.first = a;
        this.second = b;
        this.info = info;
        this.enabled = enabled;
    }

    public static boolean equalsNullSafe(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static int hashOrZero(Object o) {
        return o == null ? 0 : o.hashCode();
    }

    public PairInfo getInfo() {
        return info;
    }

    public PairItem getFirst() {
        return first;
    }

    public PairItem getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RangePair)) return false;
        RangePair other = (RangePair) o;
        return equalsNullSafe(this.first, other.first) && equalsNullSafe(this.second, other.second) && equalsNullSafe(this.info, other.info);
    }

    public boolean hasNoSecond() {
        return second == null;
    }

    @Override
    public int hashCode() {
        // XOR of the three hashes, with 0 for null; swapping first and second gives the same hash,
        // but equals still tells such pairs apart.
        return hashOrZero(first) ^ hashOrZero(second) ^ hashOrZero(info);
    }

    @Override
    public String toString() {
        // Prints info through getValue(), or the text null when info is null.
        return "[ " + this.first + " , " + this.second + " : " + (this.info == null ? "null" : this.info.getValue()) + " ]";
    }
}
