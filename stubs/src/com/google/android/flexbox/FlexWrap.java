// Stand-in for Google's flexbox-layout (com.google.android:flexbox, not served by any registry).
package com.google.android.flexbox;

public @interface FlexWrap {
    int NOWRAP = 0;
    int WRAP = 1;
}
