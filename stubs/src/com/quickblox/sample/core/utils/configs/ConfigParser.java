// Stand-in for QuickBlox "sample-core" ConfigParser: reads a JSON config file from the app's assets.
package com.quickblox.sample.core.utils.configs;

import com.quickblox.sample.core.CoreApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ConfigParser {
    public String getConfigsAsJsonString(String fileName) throws IOException {
        try (InputStream in = CoreApp.getInstance().getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) out.write(b, 0, n);
            return out.toString("UTF-8");
        }
    }
}
