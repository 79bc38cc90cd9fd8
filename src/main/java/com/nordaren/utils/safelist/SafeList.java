/*
 * Read-only iteration and search over the elements held by AbstractSafeList. Each pass is
 * bracketed by readBegin and readEnd, with readEnd in a finally block so it runs even when a
 * visitor or predicate throws. Size is read once inside the bracket, and elements are fetched by
 * index.
 */
package com.nordaren.utils.safelist;

import w8.ItemPredicate;
import w8.KeyPredicate;
import w8.KeyVisitor;
import w8.Visitor;

public class SafeList<E> extends AbstractSafeList<E> {
    @Override
    public void Loop(Visitor<E> visitor) {
        readBegin();
        try {
            int size = size();
            // stops at the first element the visitor rejects
            for (int i = 0; i < size && visitor.visit(get(i)); i++) {
            }
        } finally {
            readEnd();
        }
    }

    @Override
    public <K> void Loop(KeyVisitor<E, K> keyVisitor, K k) {
        readBegin();
        try {
            int size = size();
            // stops at the first element the visitor rejects
            for (int i = 0; i < size && keyVisitor.visit(get(i), k); i++) {
            }
        } finally {
            readEnd();
        }
    }

    @Override
    public E find(ItemPredicate<E> predicate) {
        readBegin();
        E e = null;
        try {
            int size = size();
            int i = 0;
            while (true) {
                if (i >= size) {
                    e = null;
                    break;
                }
                e = get(i);
                if (predicate.test(e)) {
                    break;
                }
                i++;
            }
        } finally {
            readEnd();
        }
        return e;
    }

    @Override
    public <K> E find(KeyPredicate<E, K> keyPredicate, K k) {
        readBegin();
        E e = null;
        try {
            int size = size();
            int i = 0;
            while (true) {
                if (i >= size) {
                    e = null;
                    break;
                }
                e = get(i);
                if (keyPredicate.test(e, k)) {
                    break;
                }
                i++;
            }
        } finally {
            readEnd();
        }
        return e;
    }
}
