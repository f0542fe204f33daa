// Stand-in for Twitter Kit 3 (com.twitter.sdk.android:twitter-core, not served by any registry): services are built with Retrofit and Gson against the
// stand-in server, whose address is base_url in the class-path file server.properties (Twitter's own
// API host cannot be reached here). The signed-in user's token goes along in an Authorization header.
package com.twitter.sdk.android.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TwitterApiClient {
    private final Retrofit retrofit;

    public TwitterApiClient(final TwitterSession session) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                if (session != null && session.getAuthToken() != null) {
                    request = request.newBuilder()
                            .header("Authorization", "OAuth oauth_token=\"" + session.getAuthToken().token + "\"")
                            .build();
                }
                return chain.proceed(request);
            }
        }).build();
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    protected <T> T getService(Class<T> cls) {
        return retrofit.create(cls);
    }

    private static String baseUrl() {
        Properties properties = new Properties();
        try (InputStream in = TwitterApiClient.class.getClassLoader().getResourceAsStream("server.properties")) {
            if (in == null) throw new IllegalStateException("server.properties is not on the class path");
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("server.properties cannot be read", e);
        }
        return properties.getProperty("base_url");
    }
}
