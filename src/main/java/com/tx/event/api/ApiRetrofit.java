package com.tx.event.api;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The one Retrofit of the app. The system property "api.server", when set, is the base URL, and every
 * request of the client (the absolute WeChat and third-party URLs too) goes to that server with its
 * path and query kept. Unset, ApiConstant.BASE_SERVER_URL and the URLs as written are used.
 */
public class ApiRetrofit {

    private static ApiRetrofit apiRetrofit;

    private final OkHttpClient client;
    private final ApiService apiService;

    private ApiRetrofit(final String server) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (server != null) {
            final HttpUrl target = HttpUrl.get(server);
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    HttpUrl url = request.url().newBuilder()
                            .scheme(target.scheme()).host(target.host()).port(target.port()).build();
                    return chain.proceed(request.newBuilder().url(url).build());
                }
            });
        }
        client = builder.build();
        apiService = new Retrofit.Builder()
                .baseUrl(server != null ? server : ApiConstant.BASE_SERVER_URL)
                .client(client)
                // Scalars first: the WeChat Pay call returns its XML as a String.
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    public static synchronized ApiRetrofit getInstance() {
        if (apiRetrofit == null) {
            apiRetrofit = new ApiRetrofit(System.getProperty("api.server"));
        }
        return apiRetrofit;
    }

    public ApiService getApiService() {
        return apiService;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
