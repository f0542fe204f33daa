// Stand-in for wooplr Spotlight's listener (com.wooplr:Spotlight, not served by any registry).
package com.wooplr.spotlight.utils;

public interface SpotlightListener {
    void onUserClicked(String usageId);
}
