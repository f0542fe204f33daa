// Stand-in for Google's flexbox-layout (com.google.android:flexbox, not served by any registry).
package com.google.android.flexbox;

public @interface FlexDirection {
    int ROW = 0;
    int COLUMN = 2;
}
