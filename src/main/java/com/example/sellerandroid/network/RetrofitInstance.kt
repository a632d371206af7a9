package com.example.sellerandroid.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitInstance {
    /** When set, this JVM system property replaces every base URL (runs and tests point it here). */
    const val BASE_URL_PROPERTY = "sellerandroid.baseUrl"

    fun getInstance(baseUrl: String): Retrofit {
        return Retrofit.Builder()
            .baseUrl(System.getProperty(BASE_URL_PROPERTY) ?: baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
