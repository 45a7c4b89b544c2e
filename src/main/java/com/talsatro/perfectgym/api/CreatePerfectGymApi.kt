/*
 * Builds the Retrofit client for the gym API. Its Gson reads and writes Instant and LocalDate as
 * ISO text. A converter sends File parameters as raw bytes. The call adapter subscribes every call
 * on the io scheduler, so callers need no subscribeOn.
 */
package com.talsatro.perfectgym.api

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import java.io.File
import java.lang.reflect.Type

/**
 * toString of Instant and LocalDate is ISO-8601 text that their parse methods read back; nullSafe,
 * applied where it is registered, handles JSON null.
 */
private class IsoAdapter<T>(private val parse: (String) -> T) : TypeAdapter<T>() {
    override fun write(writer: JsonWriter, value: T) {
        writer.value(value.toString())
    }

    override fun read(reader: JsonReader): T = parse(reader.nextString())
}

/**
 * The Gson of both ends of the API: Instant and LocalDate travel as ISO strings.
 */
val perfectGymGson: Gson = GsonBuilder()
    .registerTypeAdapter(Instant::class.java, IsoAdapter(Instant::parse).nullSafe())
    .registerTypeAdapter(LocalDate::class.java, IsoAdapter(LocalDate::parse).nullSafe())
    .create()

/**
 * Sends a File parameter (the account photo) as its bytes.
 */
private object FileConverterFactory : Converter.Factory() {
    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? =
        if (type == File::class.java) Converter<File, RequestBody> { it.asRequestBody("application/octet-stream".toMediaType()) } else null
}

fun createPerfectGymApi(baseUrl: String): PerfectGymApi = Retrofit.Builder()
    .baseUrl(baseUrl)
    .client(OkHttpClient())
    .addConverterFactory(FileConverterFactory)
    .addConverterFactory(GsonConverterFactory.create(perfectGymGson))
    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
    .build()
    .create(PerfectGymApi::class.java)
