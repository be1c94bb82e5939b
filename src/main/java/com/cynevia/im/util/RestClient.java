/*
 * Wraps a Retrofit RestAdapter for the given base URL and exposes a single ApiService built from
 * it.
 */
package com.cynevia.im.util;

import retrofit.RestAdapter;

/**
 * Builds the backend's ApiService once, against the rest_base_url setting.
 */
public class RestClient {

    private final ApiService apiService;

    public RestClient(String baseUrl) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(baseUrl)
                .build();
        // Retrofit generates the implementation of the ApiService interface from its annotations.
        apiService = restAdapter.create(ApiService.class);
    }

    public ApiService getApiService() {
        return apiService;
    }
}
