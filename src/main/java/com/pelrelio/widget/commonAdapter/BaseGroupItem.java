/*
 * A base class for list entries that tell an adapter whether each entry is a group header or a
 * plain item. Each ItemType carries a fixed number: Group is 0 and Item is 1.
 */
package com.pelrelio.widget.commonAdapter;

public abstract class BaseGroupItem {

    public abstract ItemType getType();

    public enum ItemType{
        Group(0),
        Item(1);
        private int value;
         ItemType(int value){
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }
}
