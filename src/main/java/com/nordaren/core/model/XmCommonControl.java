/*
 * Abstract base for a control item that carries an id, an opts bit mask, a reserve int and a
 * values array. Subclasses supply reset and isValid. The constructor calls reset before any
 * subclass field initializers run, so reset cannot rely on them.
 */
package com.nordaren.core.model;

public abstract class XmCommonControl {
    public int itemId;
    public int opts;
    public int reserve;
    public int[] values;

    public XmCommonControl() {
        reset();
    }

    private void addOpt(int i) {
        this.opts = (1 << i) | this.opts;
    }

    public abstract boolean isValid();

    public abstract void reset();

    /**
     * Sets bit i of opts and then stores value at values[i]; for example, i = 3 adds 8 to opts.
     * values must already have index i, or setValue throws after the bit is set. Java masks the
     * shift count, so i = 32 sets bit 0.
     */
    public void addSingleLampPara(int i, int value) {
        addOpt(i);
        setValue(i, value);
    }

    public int getItemId() {
        return this.itemId;
    }

    public int getOpts() {
        return this.opts;
    }

    public int getReserve() {
        return this.reserve;
    }

    public int getValue(int i) {
        return this.values[i];
    }

    public int[] getValues() {
        return this.values;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setOpts(int opts) {
        this.opts = opts;
    }

    public void setReserve(int reserve) {
        this.reserve = reserve;
    }

    public void setValue(int i, int value) {
        this.values[i] = value;
    }

    public void setValues(int[] values) {
        this.values = values;
    }
}
