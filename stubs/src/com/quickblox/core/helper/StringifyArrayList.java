// Stand-in for the QuickBlox Android SDK 3.x StringifyArrayList: a list that prints as "a,b,c".
package com.quickblox.core.helper;

import java.util.ArrayList;
import java.util.Collection;

public class StringifyArrayList<T> extends ArrayList<T> {
    public StringifyArrayList() {
    }

    public StringifyArrayList(Collection<T> items) {
        super(items);
    }

    public String getItemsAsString() {
        StringBuilder sb = new StringBuilder();
        for (T item : this) {
            if (sb.length() > 0) sb.append(',');
            sb.append(item);
        }
        return sb.toString();
    }
}
