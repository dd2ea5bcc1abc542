// Stand-in for Google Play services' AbstractDataBuffer: rows copied out of the in-memory Play Games server.
// Nothing is held open, so release() frees nothing and the rows stay readable after it.
package com.google.android.gms.common.data;

import com.google.android.gms.common.api.Releasable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractDataBuffer<T> implements Iterable<T>, Releasable {
    protected final List<T> rows;

    protected AbstractDataBuffer(List<T> rows) {
        this.rows = new ArrayList<T>(rows);
    }

    public int getCount() {
        return rows.size();
    }

    public T get(int position) {
        return rows.get(position);
    }

    @Override
    public Iterator<T> iterator() {
        return rows.iterator();
    }

    @Override
    public void release() {
    }
}
