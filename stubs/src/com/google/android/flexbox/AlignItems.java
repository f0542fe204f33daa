// Stand-in for Google's flexbox-layout (com.google.android:flexbox, not served by any registry).
package com.google.android.flexbox;

public @interface AlignItems {
    int FLEX_START = 0;
    int FLEX_END = 1;
}
