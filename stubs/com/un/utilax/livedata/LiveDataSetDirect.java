// Stands in for com.un.utilax.livedata.LiveDataSetDirect (an unpublished helper library): a LiveData whose value anyone may set or post.
package com.un.utilax.livedata;

import androidx.lifecycle.MutableLiveData;

public class LiveDataSetDirect<T> extends MutableLiveData<T> {
}
