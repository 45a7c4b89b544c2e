/*
 * Holds the app's shared services, each built lazily from one application context, plus providers
 * that make a fresh value on every call. init must run before any provider that reads the
 * singletons. A later init replaces the whole set, so new provider calls get new instances while
 * objects already handed out keep the old ones.
 */
package com.talsatro.perfectgym

import android.content.Context
import androidx.annotation.StringRes
import androidx.room.Room
import com.squareup.picasso.Picasso
import com.talsatro.perfectgym.api.PerfectGymApi
import com.talsatro.perfectgym.api.createPerfectGymApi
import com.talsatro.perfectgym.data.repo.DataRepo
import com.talsatro.perfectgym.data.repo.DataRepoImpl
import com.talsatro.perfectgym.db.PerfectGymDatabase
import com.talsatro.perfectgym.db.PerfectGymDb
import com.talsatro.perfectgym.util.QrCodeUtils
import org.threeten.bp.ZoneId
import java.text.Collator
import java.util.Locale

/**
 * The app's singletons. init, run by the application, starts a new set for the given context.
 */
object DI {

    /**
     * The server's base URL: the system property when set, else the server_url string.
     */
    const val SERVER_URL_PROPERTY = "perfectgym.server.url"

    /**
     * Reads strings through the initialised context, so it throws if used before init.
     */
    class Translator : (Int) -> String {
        override fun invoke(@StringRes id: Int): String = singletons.context.getString(id)

        /**
         * Formats the string with the arguments, in the given locale or the app's.
         */
        operator fun invoke(@StringRes id: Int, locale: Locale?, vararg args: Any): String =
            String.format(locale ?: provideLocale(), invoke(id), *args)
    }

    class DelayProvider(val delay: Long)

    class Config(val multiCompany: Boolean)

    /**
     * Each lazy value is built on first access and then reused for the life of this instance.
     * Holding only the application context keeps no Activity alive.
     */
    private class Singletons(val context: Context) {
        val dataStore by lazy { PerfectGymDataStore(context) }
        val database by lazy { Room.databaseBuilder(context, PerfectGymDatabase::class.java, "perfectgym.db").build() }
        /**
         * The system property is read once, on first access to api, so it must be set before then
         * to take effect.
         */
        val api by lazy { createPerfectGymApi(System.getProperty(SERVER_URL_PROPERTY) ?: context.getString(R.string.server_url)) }
        val dataRepo by lazy { DataRepoImpl(api, database.perfectGymDb()) }
        val qrCodeUtils by lazy { QrCodeUtils() }
        val commandExecutor by lazy { AppCommandExecutor(context) }
        val reminderScheduler by lazy { ReminderScheduler(context) }
        val picasso by lazy { Picasso.Builder(context).build() }
    }

    /**
     * Every provider that goes through singletons throws if init has not run.
     */
    private lateinit var singletons: Singletons

    val translate = Translator()

    /**
     * Mutable. PGAppModelImpl reads multiCompany once when it builds its output, so a change after
     * that is not seen by an existing model.
     */
    var config = Config(multiCompany = true)

    fun init(context: Context) {
        singletons = Singletons(context.applicationContext)
    }

    fun provideLocale(): Locale = Locale.getDefault()

    fun provideCollator(): Collator = Collator.getInstance(provideLocale())

    fun provideTimeZoneId(): ZoneId = ZoneId.systemDefault()

    fun provideDelayProvider() = DelayProvider(delay = 1000)

    fun providePerfectGymDataStore() = singletons.dataStore

    fun providePerfectGymDb(): PerfectGymDb = singletons.database.perfectGymDb()

    fun providePerfectGymApi(): PerfectGymApi = singletons.api

    fun provideDataRepo(): DataRepo = singletons.dataRepo

    fun providePerfectGymQrCodeUtils() = singletons.qrCodeUtils

    fun provideAppCommandExecutor() = singletons.commandExecutor

    /**
     * Unlike the services above, a new authenticator is made on each call.
     */
    fun provideFacebookAuthenticator() = FacebookAuthenticator()

    fun provideReminderScheduler() = singletons.reminderScheduler

    fun providePicasso(): Picasso = singletons.picasso
}
