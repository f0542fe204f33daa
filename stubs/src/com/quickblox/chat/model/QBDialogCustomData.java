// Stand-in for the QuickBlox Android SDK 3.x QBDialogCustomData: string fields attached to a dialog.
package com.quickblox.chat.model;

import java.io.Serializable;
import java.util.HashMap;

public class QBDialogCustomData implements Serializable {
    private final HashMap<String, String> fields = new HashMap<>();

    public void putString(String key, String value) {
        fields.put(key, value);
    }

    public String getString(String key) {
        return fields.get(key);
    }
}
