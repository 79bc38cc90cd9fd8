// Stands in for com.un.utilax.livedata.ObserverCheck (an unpublished helper library): an Observer that hands each value to onValue.
package com.un.utilax.livedata;

import androidx.lifecycle.Observer;

public abstract class ObserverCheck<T> implements Observer<T> {
    public abstract void onValue(T value);

    @Override
    public void onChanged(T value) {
        onValue(value);
    }
}
