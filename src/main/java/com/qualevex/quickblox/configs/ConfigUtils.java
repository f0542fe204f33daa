/*
 * Reads a JSON config from the given asset path and maps it onto a SampleConfigs object with a
 * lenient Gson instance.
 */
package com.qualevex.quickblox.configs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.qualevex.quickblox.models.SampleConfigs;
import com.quickblox.sample.core.utils.configs.ConfigParser;
import com.quickblox.sample.core.utils.configs.CoreConfigUtils;

import java.io.IOException;

public class ConfigUtils extends CoreConfigUtils {
    public static SampleConfigs getSampleConfigs(String assetConfigPath) throws IOException {
        ConfigParser configParser = new ConfigParser();
        GsonBuilder gsonBuilder = new GsonBuilder()
                .setLenient();
        Gson gson = gsonBuilder.create();
        String json = configParser.getConfigsAsJsonString(assetConfigPath);
        // Any IOException from reading the asset reaches the caller unchanged, and Gson returns
        // null when the JSON string is null.
        return gson.fromJson(json, SampleConfigs.class);
    }
}
