/*
 * Registers app-wide singletons with Koin: a Gson with snake_case field mapping, a Retrofit backed
 * by an OkHttp client that uses that Gson, the ApiServices built from Retrofit, a
 * SharedPreferences-backed PreferenceHelper, validators and ReflectionUtil. Each get() finds its
 * dependency by type, so the order of definitions does not matter, and each single is created once
 * and then shared.
 */
package com.sa.apps.silk.di.koin

import android.content.Context
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.sa.apps.silk.model.local.preference.PreferenceConstants
import com.sa.apps.silk.model.local.preference.PreferenceHelper
import com.sa.apps.silk.model.remote.ApiConstant
import com.sa.apps.silk.model.remote.ApiServices
import com.sa.apps.silk.model.remote.ReflectionUtil
import com.sa.apps.silk.utils.validations.ValidationHelper
import com.sa.apps.silk.utils.validations.Validator
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

val appModule = module {

    single<Gson> {
        // A Kotlin field such as userName maps to the JSON key user_name; lenient parsing also
        // tolerates malformed JSON such as unquoted names.
        GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .setLenient()
            .create()
    }

    //Provide retrofit instance
    single<Retrofit> {
        //create instance of interceptor to handle logs
        val interceptor = HttpLoggingInterceptor().apply {
            // At NONE the interceptor logs nothing; raising the level shows the headers or bodies
            // of requests.
            level = HttpLoggingInterceptor.Level.NONE
        }

        //create instance of http client
        val httpClient = OkHttpClient.Builder().apply {
            addInterceptor(interceptor)
            // API_TIME_OUT is two minutes, used for each of the connect, write and read timeouts.
            connectTimeout(ApiConstant.API_TIME_OUT, TimeUnit.MILLISECONDS)
            writeTimeout(ApiConstant.API_TIME_OUT, TimeUnit.MILLISECONDS)
            readTimeout(ApiConstant.API_TIME_OUT, TimeUnit.MILLISECONDS)
        }.build()

        // Create instance of retrofit
        Retrofit.Builder()
            .baseUrl(ApiConstant.BASE_URL)
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create(get())).build()
    }


    //Provide instance of ApiServices
    single<ApiServices> {
        // Building from the shared Retrofit gives ApiServices the same client, timeouts and Gson.
        get<Retrofit>().create(ApiServices::class.java)
    }


    //Provide SA sharedPreference helper
    single<PreferenceHelper> {
        // MODE_PRIVATE limits the preference file to this app.
        PreferenceHelper(androidApplication().getSharedPreferences(PreferenceConstants.PREFERENCE_NAME, Context.MODE_PRIVATE))
    }

    //Provide Validation helper
    single<ValidationHelper> {
        ValidationHelper()
    }

    //Provide Validator
    single<Validator> {
        // get() resolves the constructor argument by its type, and throws at runtime if no
        // definition matches.
        Validator(get())
    }


    single<ReflectionUtil> { ReflectionUtil(get()) }


}
