/*
 * Checks three helpers from util: the RxJava error handler that setupRxJavaErrorHandler installs,
 * the trace logging on Single, Maybe and Completable, and retryWithDelay. retryWithDelay waits
 * once and asks again after a 429 answer, and it passes any other failure on as ApiResult.Failure.
 */
package com.talsatro.perfectgym.util

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.appresult.ApiResult
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RxUtilsTest {

    @Test
    fun undeliverableErrorsAreRecordedAndOthersRethrown() {
        setupRxJavaErrorHandler()
        val undeliverable = UndeliverableException(IOException("late"))
        // An undeliverable error is expected to be recorded with Crashlytics rather than thrown.
        RxJavaPlugins.getErrorHandler()!!.accept(undeliverable)
        assertTrue(undeliverable in FirebaseCrashlytics.getInstance().recordedExceptions)
        val bug = IllegalStateException("bug")
        // Any other error is expected to be thrown from the handler as the same instance.
        assertEquals(bug, runCatching { RxJavaPlugins.getErrorHandler()!!.accept(bug) }.exceptionOrNull())
    }

    @Test
    fun traceLogsEachSuccessAndError() {
        Single.just(1).trace("classes", "load").subscribe()
        // The error consumer keeps the Maybe's error from reaching the global handler.
        Maybe.error<Int>(IOException()).trace("goal", "load").subscribe({}, {})
        Completable.complete().trace("orders", "clear").subscribe()
        val logs = ShadowLog.getLogs().map { it.msg }
        // Success lines go on after "in ", so only their start is matched; the error line is
        // matched whole. The Completable is logged as onNext too.
        assertTrue(logs.any { it.startsWith("trace onNext classes, load, in ") })
        assertTrue("trace onError goal, load" in logs)
        assertTrue(logs.any { it.startsWith("trace onNext orders, clear, in ") })
    }

    @Test
    fun aTooManyRequestsAnswerIsAskedAgainOnceAfterTheDelayAndOtherFailuresPassOn() {
        // Time moves only when the test advances it, so the delay is checked without actually
        // waiting.
        val scheduler = TestScheduler()
        // Each call of the lambda takes the next answer: 429 first, then 500.
        val answers = mutableListOf(httpError(429), httpError(500))
        val results = Observable.just("token" to 1).retryWithDelay({ _, _ -> answers.removeAt(0) }, scheduler).test()
        // The 429 leads to a wait, so nothing arrives before the delay has passed.
        results.assertNoValues()
        // Advancing by the app's configured delay lets the one retry run; it gets 500, which is
        // passed on as a Failure and not retried.
        scheduler.advanceTimeBy(DI.provideDelayProvider().delay, TimeUnit.MILLISECONDS)
        results.assertValue { it is ApiResult.Failure && (it.throwable as HttpException).code() == 500 }
    }

    /**
     * Builds a failing Single whose HttpException carries the given status code.
     */
    private fun httpError(code: Int) = Single.error<String>(HttpException(Response.error<String>(code, "".toResponseBody())))
}
