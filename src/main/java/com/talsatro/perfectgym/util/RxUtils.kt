/*
 * Extension functions and top-level helpers for RxJava 2 streams, used by the rest of the app. The
 * main groups are: the global error handler, sharing operators that subscribe upstream as soon as
 * they are called, combineLatest and zip overloads for many sources built by nesting Pair, Triple
 * and Quartet results, and sampling and filtering helpers built on withLatestFrom and Optional. It
 * also has fire-and-forget subscribe wrappers that discard the Disposable, and a retry-once
 * wrapper for "too many requests" failures. Each retryWithDelay call keeps its own relay and
 * pending-retry flag; the other helpers are stateless apart from scan seeds.
 */
package com.talsatro.perfectgym.util

import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.appresult.ApiResult
import com.talsatro.perfectgym.appresult.FetchDataResult
import com.talsatro.perfectgym.appresult.isTooManyRequestsError
import com.talsatro.perfectgym.data.AllData
import com.talsatro.perfectgym.data.AppEvent
import com.talsatro.perfectgym.data.DataType
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.annotations.SchedulerSupport
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.rxkotlin.Maybes
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.cast
import io.reactivex.rxkotlin.ofType
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Default delay in milliseconds for afterEachOneInOrderS and delayEach.
 */
const val DEFAULT_DELAY_AFTER = 100L

/**
 * Wraps any receiver, null included, so null-free streams can carry "no value"; for example
 * null.optional is Optional(null).
 */
val <T> T?.optional: Optional<T>
    get() = Optional(this)

/**
 * Installs one process-wide handler for errors RxJava cannot deliver to a subscriber.
 * UndeliverableException is logged and recorded to Crashlytics; any other error is rethrown from
 * inside the handler.
 */
fun setupRxJavaErrorHandler() {
    RxJavaPlugins.setErrorHandler { e: Throwable ->
        when (e) {
            is UndeliverableException -> {
                log("error handler got: $e", tag = "RxJavaPlugins")
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            else -> throw e
        }
    }
}

/**
 * Lets a Consumer, such as a relay, be fed with put(value) in the same way as accept(value).
 */
fun <T> Consumer<T>.put(value: T) = accept(value)

/**
 * Errors of the reified type T are wrapped in an IllegalStateException carrying message, with the
 * original error as its cause; other errors pass through unchanged. In both cases the error is
 * recorded to Crashlytics before the Completable fails with it.
 */
inline fun <reified T : Throwable> Completable.wrapError(message: String): Completable =
    onErrorResumeNext { e ->
        (if (e is T) IllegalStateException(message, e) else e).also { throwable ->
            FirebaseCrashlytics.getInstance().recordException(throwable)
        }.let {
            Completable.error(it)
        }
    }

/**
 * Replaces an error with a stream that never terminates, so subscribers get neither onError nor
 * onComplete and stay subscribed.
 */
fun <T> Observable<T>.onErrorNever(): Observable<T> = onErrorResumeNext(Observable.never())

/**
 * concatWith(never) stops upstream completion, so replay(1) keeps holding the last value and later
 * subscribers receive it at once. The internal subscribeForever is the first subscriber, which
 * makes autoConnect connect upstream immediately and keep it connected.
 */
fun <T> Observable<T>.shareStatesForever(): Observable<T> =
    concatWith(Observable.never<T>()).replay(1).autoConnect().apply {
        subscribeForever()
    }

/**
 * publish has no replay, so a subscriber only sees items emitted after it subscribes. The internal
 * subscribeForever connects upstream at once, and the connection stays open while upstream runs.
 */
fun <T> Observable<T>.shareEventsForever(): Observable<T> =
    publish().autoConnect().apply {
        subscribeForever()
    }

/**
 * The leading empty Optional gives combineLatest partners an immediate value before the first real
 * item arrives.
 */
fun <T : Any> Observable<T>.startWithNull(): Observable<Optional<T>> =
    map { it.optional }.startWith(Optional<T>(null))

/**
 * Flowable counterpart of the Observable version above, with the same leading empty Optional.
 */
fun <T : Any> Flowable<T>.startWithNull(): Flowable<Optional<T>> =
    map { Optional(it) }.startWith(Optional<T>(null))

/**
 * Combines s1 and s2 into a Pair, then combines that with s3. Like combineLatest, nothing is
 * emitted until all three sources have emitted at least once.
 */
fun <T1 : Any, T2 : Any, T3 : Any, R : Any> combineLatest(
    s1: Observable<T1>,
    s2: Observable<T2>,
    s3: Observable<T3>,
    combineFunction: (T1, T2, T3) -> R
): Observable<R> =
    Observables.combineLatest(
        Observables.combineLatest(s1, s2),
        s3,
        { a: Pair<T1, T2>, b: T3 ->
            a.let { (t1, t2) ->
                combineFunction(t1, t2, b)
            }
        }
    )

/**
 * Splits the four sources into two Pair streams and unpacks both Pairs for combineFunction.
 */
fun <T1 : Any, T2 : Any, T3 : Any, T4 : Any, R : Any> combineLatest(
    s1: Observable<T1>,
    s2: Observable<T2>,
    s3: Observable<T3>,
    s4: Observable<T4>,
    combineFunction: (T1, T2, T3, T4) -> R
) = Observables.combineLatest(
    Observables.combineLatest(s1, s2),
    Observables.combineLatest(s3, s4),
    { lf: Pair<T1, T2>, rs: Pair<T3, T4> ->
        lf.let { (a1, a2) ->
            rs.let { (b1, b2) ->
                combineFunction(a1, a2, b1, b2)
            }
        }
    }
)

/**
 * Groups the sources as a Pair (s1, s2) and a Triple (s3 to s5), the Triple coming from the
 * 3-argument overload at the end of the file.
 */
fun <T1 : Any, T2 : Any, T3 : Any, T4 : Any, T5 : Any, R : Any> combineLatest(
    s1: Observable<T1>,
    s2: Observable<T2>,
    s3: Observable<T3>,
    s4: Observable<T4>,
    s5: Observable<T5>,
    combineFunction: (T1, T2, T3, T4, T5) -> R
) = Observables.combineLatest(
    Observables.combineLatest(s1, s2),
    combineLatest(s3, s4, s5),
    { lf: Pair<T1, T2>, rs: Triple<T3, T4, T5> ->
        lf.let { (a1, a2) ->
            rs.let { (b1, b2, b3) ->
                combineFunction(a1, a2, b1, b2, b3)
            }
        }
    }
)

/**
 * Groups the sources as two Triples; the right Triple comes from the tuple-returning 3-argument
 * overload.
 */
fun <T1 : Any, T2 : Any, T3 : Any, T4 : Any, T5 : Any, T6 : Any, R : Any> combineLatest(
    s1: Observable<T1>,
    s2: Observable<T2>,
    s3: Observable<T3>,
    s4: Observable<T4>,
    s5: Observable<T5>,
    s6: Observable<T6>,
    combineFunction: (T1, T2, T3, T4, T5, T6) -> R
) = Observables.combineLatest(
    Observables.combineLatest(s1, s2, s3),
    combineLatest(s4, s5, s6),
    { lf: Triple<T1, T2, T3>, rs: Triple<T4, T5, T6> ->
        lf.let { (a1, a2, a3) ->
            rs.let { (b1, b2, b3) ->
                combineFunction(a1, a2, a3, b1, b2, b3)
            }
        }
    }
)

/**
 * Groups the sources as 4 + 4 + 2. The 4-argument calls resolve to the overload that returns a
 * Quartet, so each group can be destructured in the lambda.
 */
fun <T1 : Any, T2 : Any, T3 : Any, T4 : Any, T5 : Any, T6 : Any, T7 : Any, T8 : Any, T9 : Any, T10 : Any, R : Any> combineLatest(
    s1: Observable<T1>,
    s2: Observable<T2>,
    s3: Observable<T3>,
    s4: Observable<T4>,
    s5: Observable<T5>,
    s6: Observable<T6>,
    s7: Observable<T7>,
    s8: Observable<T8>,
    s9: Observable<T9>,
    s10: Observable<T10>,
    combineFunction: (T1, T2, T3, T4, T5, T6, T7, T8, T9, T10) -> R
) = Observables.combineLatest(
    combineLatest(s1, s2, s3, s4),
    combineLatest(s5, s6, s7, s8),
    Observables.combineLatest(s9, s10),
    { (a1, a2, a3, a4): Quartet<T1, T2, T3, T4>,
      (b1, b2, b3, b4): Quartet<T5, T6, T7, T8>,
      (c1, c2): Pair<T9, T10> ->
        combineFunction(
            a1, a2, a3, a4,
            b1, b2, b3, b4,
            c1, c2
        )
    }
)

/**
 * Same nesting as the 10-source version, except that the last group is a Triple of s9 to s11.
 */
fun <T1 : Any, T2 : Any, T3 : Any, T4 : Any, T5 : Any, T6 : Any, T7 : Any, T8 : Any, T9 : Any, T10 : Any, T11 : Any, R : Any> combineLatest(
    s1: Observable<T1>,
    s2: Observable<T2>,
    s3: Observable<T3>,
    s4: Observable<T4>,
    s5: Observable<T5>,
    s6: Observable<T6>,
    s7: Observable<T7>,
    s8: Observable<T8>,
    s9: Observable<T9>,
    s10: Observable<T10>,
    s11: Observable<T11>,
    combineFunction: (T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11) -> R
) = Observables.combineLatest(
    combineLatest(s1, s2, s3, s4),
    combineLatest(s5, s6, s7, s8),
    Observables.combineLatest(s9, s10, s11),
    { (a1, a2, a3, a4): Quartet<T1, T2, T3, T4>, (b1, b2, b3, b4): Quartet<T5, T6, T7, T8>, (c1, c2, c3): Triple<T9, T10, T11> ->
        combineFunction(a1, a2, a3, a4, b1, b2, b3, b4, c1, c2, c3)
    }
)

/**
 * Three Quartet groups of four sources each, flattened into the 12 arguments of combineFunction.
 */
fun <T1 : Any, T2 : Any, T3 : Any, T4 : Any, T5 : Any, T6 : Any, T7 : Any, T8 : Any, T9 : Any, T10 : Any, T11 : Any, T12 : Any, R : Any> combineLatest(
    s1: Observable<T1>,
    s2: Observable<T2>,
    s3: Observable<T3>,
    s4: Observable<T4>,
    s5: Observable<T5>,
    s6: Observable<T6>,
    s7: Observable<T7>,
    s8: Observable<T8>,
    s9: Observable<T9>,
    s10: Observable<T10>,
    s11: Observable<T11>,
    s12: Observable<T12>,
    combineFunction: (T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12) -> R
) = Observables.combineLatest(
    combineLatest(s1, s2, s3, s4),
    combineLatest(s5, s6, s7, s8),
    combineLatest(s9, s10, s11, s12),
    { (a1, a2, a3, a4): Quartet<T1, T2, T3, T4>, (b1, b2, b3, b4): Quartet<T5, T6, T7, T8>, (c1, c2, c3, c4): Quartet<T9, T10, T11, T12> ->
        combineFunction(
            a1, a2, a3, a4,
            b1, b2, b3, b4,
            c1, c2, c3, c4
        )
    }
)

/**
 * Three Quartet groups plus s13 passed on its own as the fourth source.
 */
fun <T1 : Any, T2 : Any, T3 : Any, T4 : Any, T5 : Any, T6 : Any, T7 : Any, T8 : Any, T9 : Any, T10 : Any, T11 : Any, T12 : Any, T13 : Any, R : Any> combineLatest(
    s1: Observable<T1>,
    s2: Observable<T2>,
    s3: Observable<T3>,
    s4: Observable<T4>,
    s5: Observable<T5>,
    s6: Observable<T6>,
    s7: Observable<T7>,
    s8: Observable<T8>,
    s9: Observable<T9>,
    s10: Observable<T10>,
    s11: Observable<T11>,
    s12: Observable<T12>,
    s13: Observable<T13>,
    combineFunction: (T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13) -> R
) = Observables.combineLatest(
    combineLatest(s1, s2, s3, s4),
    combineLatest(s5, s6, s7, s8),
    combineLatest(s9, s10, s11, s12),
    s13,
    { (a1, a2, a3, a4): Quartet<T1, T2, T3, T4>,
      (b1, b2, b3, b4): Quartet<T5, T6, T7, T8>,
      (c1, c2, c3, c4): Quartet<T9, T10, T11, T12>,
      d: T13 ->
        combineFunction(
            a1, a2, a3, a4,
            b1, b2, b3, b4,
            c1, c2, c3, c4,
            d
        )
    }
)

/**
 * Groups the sources as 4 + 4 + 3 + 3, giving two Quartets and two Triples.
 */
fun <T1 : Any, T2 : Any, T3 : Any, T4 : Any, T5 : Any, T6 : Any, T7 : Any, T8 : Any, T9 : Any, T10 : Any, T11 : Any, T12 : Any, T13 : Any, T14 : Any, R : Any> combineLatest(
    s1: Observable<T1>,
    s2: Observable<T2>,
    s3: Observable<T3>,
    s4: Observable<T4>,
    s5: Observable<T5>,
    s6: Observable<T6>,
    s7: Observable<T7>,
    s8: Observable<T8>,
    s9: Observable<T9>,
    s10: Observable<T10>,
    s11: Observable<T11>,
    s12: Observable<T12>,
    s13: Observable<T13>,
    s14: Observable<T14>,
    combineFunction: (T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14) -> R
) = Observables.combineLatest(
    combineLatest(s1, s2, s3, s4),
    combineLatest(s5, s6, s7, s8),
    combineLatest(s9, s10, s11),
    combineLatest(s12, s13, s14),
    { (a1, a2, a3, a4): Quartet<T1, T2, T3, T4>,
      (b1, b2, b3, b4): Quartet<T5, T6, T7, T8>,
      (c1, c2, c3): Triple<T9, T10, T11>,
      (d1, d2, d3): Triple<T12, T13, T14> ->
        combineFunction(
            a1, a2, a3, a4,
            b1, b2, b3, b4,
            c1, c2, c3,
            d1, d2, d3
        )
    }
)

/**
 * An item from this stream passes only if the latest value of other satisfies predicate at that
 * moment. Items that arrive before other has emitted are dropped.
 */
fun <T : Any, R : Any> Observable<T>.filterByOther(other: Observable<R>, predicate: (R) -> Boolean): Observable<T> =
    pairWithLatestFrom(other)
        .filter { predicate(it.second) }
        .map { it.first }

/**
 * Boolean gate: items pass only while the latest value of other is true.
 */
fun <T : Any> Observable<T>.filterByOther(other: Observable<Boolean>): Observable<T> =
    filterByOther(other) { it }

/**
 * Drops empty Optionals; the !! follows the isNotNull check in the same chain.
 */
fun <T> Observable<Optional<T>>.filterNotNull(): Observable<T> =
    filter { it.isNotNull }.map { it.value!! }

/**
 * Keeps only Refresh events whose type is an instance of R. R is reified so the is-check can run,
 * and the final cast narrows the generic type.
 */
@CheckReturnValue
@SchedulerSupport(SchedulerSupport.NONE)
inline fun <reified R : DataType> Observable<*>.filterRefresh(): Observable<AppEvent.User.Refresh<R>> =
    ofType<AppEvent.User.Refresh<*>>().filter { it.type is R }.cast()

/**
 * Discards the Disposable, so the subscription lasts until the source terminates. With no onError
 * callback, an error is routed to the RxJavaPlugins handler.
 */
fun <T> Observable<T>.subscribeForever(onNext: (T) -> Unit = {}) {
    subscribe { onNext(it) }
}

/**
 * Consumer overload, so a relay can be passed directly as the subscriber, as retryWithDelay does.
 */
fun <T> Observable<T>.subscribeForever(onNext: Consumer<in T>) {
    subscribe(onNext)
}

/**
 * Like subscribeForever, except that the subscription ends as soon as untilS emits.
 */
fun <T, R> Observable<T>.subscribeUntil(untilS: ObservableSource<R>, onNext: (T) -> Unit = {}) {
    takeUntil(untilS).subscribe { onNext(it) }
}

/**
 * Consumer overload of subscribeUntil.
 */
fun <T, R> Observable<T>.subscribeUntil(untilS: ObservableSource<R>, onNext: Consumer<in T>) {
    takeUntil(untilS).subscribe(onNext)
}

/**
 * Fire-and-forget subscription for a Maybe; completing empty calls nothing.
 */
fun <T> Maybe<T>.subscribeForever(onNext: (T) -> Unit = {}) {
    subscribe { onNext(it) }
}

/**
 * Consumer overload for Maybe.
 */
fun <T> Maybe<T>.subscribeForever(onNext: Consumer<T>) {
    subscribe(onNext)
}

/**
 * Fire-and-forget subscription for a Single.
 */
fun <T> Single<T>.subscribeForever(onNext: (T) -> Unit = {}) {
    subscribe { onNext(it) }
}

/**
 * Consumer overload for Single.
 */
fun <T> Single<T>.subscribeForever(onNext: Consumer<T>) {
    subscribe(onNext)
}

/**
 * Pairs each item with the latest value from other; items are dropped until other has emitted.
 */
fun <T : Any, R : Any> Observable<T>.pairWithLatestFrom(other: ObservableSource<R>): Observable<Pair<T, R>> =
    withLatestFrom(other, BiFunction { t: T, r: R -> t to r })

/**
 * Replaces each item with the latest value of other, so this stream acts only as a trigger.
 */
fun <T : Any, R : Any> Observable<T>.mapToLatestFrom(other: ObservableSource<R>): Observable<R> =
    withLatestFrom(other, BiFunction { _: T, r: R -> r })

/**
 * Samples three other sources into a Quartet; an item is dropped unless all three have emitted.
 */
@CheckReturnValue
@SchedulerSupport(SchedulerSupport.NONE)
fun <T : Any, T1 : Any, T2 : Any, T3 : Any> Observable<T>.withLatestFrom(
    o1: ObservableSource<T1>,
    o2: ObservableSource<T2>,
    o3: ObservableSource<T3>
): Observable<Quartet<T, T1, T2, T3>> =
    withLatestFrom(o1, o2, o3, { t, t1, t2, t3 -> Quartet(t, t1, t2, t3) })

/**
 * Samples in two stages. o1 and o2 form a Triple, then o3 and o4 are sampled when that Triple
 * passes, and the result is flattened into a Quintet. An item survives only if all four sources
 * have values.
 */
@CheckReturnValue
@SchedulerSupport(SchedulerSupport.NONE)
fun <T : Any, T1 : Any, T2 : Any, T3 : Any, T4 : Any> Observable<T>.withLatestFrom(
    o1: ObservableSource<T1>,
    o2: ObservableSource<T2>,
    o3: ObservableSource<T3>,
    o4: ObservableSource<T4>
): Observable<Quintet<T, T1, T2, T3, T4>> =
    withLatestFrom(
        o1,
        o2,
        { t, t1, t2 -> Triple(t, t1, t2) }
    ).withLatestFrom(
        o3,
        o4,
        { (t, t1, t2), t3, t4 -> Quintet(t, t1, t2, t3, t4) }
    )

/**
 * Items are dropped while the latest Optional from o1 is empty, and also before o1 has emitted at
 * all.
 */
fun <T : Any, R> Observable<T>.withLatestOptionalValue(o1: Observable<Optional<R>>): Observable<Pair<T, R>> =
    pairWithLatestFrom(o1)
        .filter { it.second.isNotNull }
        .map { (args, optional) -> args to optional.value!! }

/**
 * Same gating as the Pair version, but applies combiner to the item and the unwrapped value.
 */
@CheckReturnValue
@SchedulerSupport(SchedulerSupport.NONE)
fun <T : Any, T1, R> Observable<T>.withLatestOptionalValue(
    o1: ObservableSource<Optional<T1>>,
    combiner: (T, T1) -> R
): Observable<R> =
    pairWithLatestFrom(o1)
        .filter { it.second.isNotNull }
        .map { (t, t1) -> combiner(t, t1.value!!) }

/**
 * Emits the unwrapped latest value of optionalS for each trigger item, skipping triggers that see
 * an empty value.
 */
fun <T : Any, R> Observable<T>.mapToLatestOptionalValue(optionalS: Observable<Optional<R>>) =
    mapToLatestFrom(optionalS).filterNotNull()

/**
 * Zips four Singles into a Quartet; the result fails if any source fails.
 */
fun <T1 : Any, T2 : Any, T3 : Any, T4 : Any> zip(
    s1: SingleSource<T1>,
    s2: SingleSource<T2>,
    s3: SingleSource<T3>,
    s4: SingleSource<T4>
) = Singles.zip(s1, s2, s3, s4) { t1, t2, t3, t4 -> Quartet(t1, t2, t3, t4) }

/**
 * Zips four Maybes into a Quartet; the result is empty if any source completes empty.
 */
fun <T1 : Any, T2 : Any, T3 : Any, T4 : Any> zip(
    s1: MaybeSource<T1>,
    s2: MaybeSource<T2>,
    s3: MaybeSource<T3>,
    s4: MaybeSource<T4>
) = Maybes.zip(s1, s2, s3, s4) { t1, t2, t3, t4 -> Quartet(t1, t2, t3, t4) }

/**
 * Groups the Maybes as 4 + 4 + 2. One empty Maybe in any group empties the whole result.
 */
fun <T1 : Any, T2 : Any, T3 : Any, T4 : Any, T5 : Any, T6 : Any, T7 : Any, T8 : Any, T9 : Any, T10 : Any, R : Any> zip(
    s1: Maybe<T1>,
    s2: Maybe<T2>,
    s3: Maybe<T3>,
    s4: Maybe<T4>,
    s5: Maybe<T5>,
    s6: Maybe<T6>,
    s7: Maybe<T7>,
    s8: Maybe<T8>,
    s9: Maybe<T9>,
    s10: Maybe<T10>,
    combineFunction: (T1, T2, T3, T4, T5, T6, T7, T8, T9, T10) -> R
) = Maybes.zip(
    zip(s1, s2, s3, s4),
    zip(s5, s6, s7, s8),
    Maybes.zip(s9, s10),
    { (a1, a2, a3, a4): Quartet<T1, T2, T3, T4>,
      (b1, b2, b3, b4): Quartet<T5, T6, T7, T8>,
      (c1, c2): Pair<T9, T10> ->
        combineFunction(
            a1, a2, a3, a4,
            b1, b2, b3, b4,
            c1, c2
        )
    }
)

/**
 * Same as the 10-Maybe zip, except that the last group is a Triple of s9 to s11.
 */
fun <T1 : Any, T2 : Any, T3 : Any, T4 : Any, T5 : Any, T6 : Any, T7 : Any, T8 : Any, T9 : Any, T10 : Any, T11 : Any, R : Any> zip(
    s1: Maybe<T1>,
    s2: Maybe<T2>,
    s3: Maybe<T3>,
    s4: Maybe<T4>,
    s5: Maybe<T5>,
    s6: Maybe<T6>,
    s7: Maybe<T7>,
    s8: Maybe<T8>,
    s9: Maybe<T9>,
    s10: Maybe<T10>,
    s11: Maybe<T11>,
    combineFunction: (T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11) -> R
) = Maybes.zip(
    zip(s1, s2, s3, s4),
    zip(s5, s6, s7, s8),
    Maybes.zip(s9, s10, s11),
    { (a1, a2, a3, a4): Quartet<T1, T2, T3, T4>,
      (b1, b2, b3, b4): Quartet<T5, T6, T7, T8>,
      (c1, c2, c3): Triple<T9, T10, T11> ->
        combineFunction(a1, a2, a3, a4, b1, b2, b3, b4, c1, c2, c3)
    }
)

// Any failing single turns the whole result into an empty list
@Suppress("UNCHECKED_CAST")
fun <T> zipList(list: List<Single<T>>): Single<List<T>> =
    Single.zip(list) { array -> array.toList().map { it as T } }.onErrorReturnItem(emptyList())

/**
 * For each item of this stream, this waits for the next secondS item and then emits Unit after
 * delayAfter ms. A newer item cancels the wait. For example, first at 0 ms and second at 50 ms gives
 * output at 150 ms.
 */
fun <T1 : Any, T2 : Any> Observable<T1>.afterEachOneInOrderS(
    secondS: Observable<T2>,
    scheduler: Scheduler = Schedulers.computation(),
    delayAfter: Long = DEFAULT_DELAY_AFTER
) = secondS
    .map {}
    .shareEventsForever()
    .let { secondSharedS ->
        switchMap { secondSharedS.take(1) }
            .delay(delayAfter, TimeUnit.MILLISECONDS, scheduler)
    }
    .shareEventsForever()

/**
 * Uses reference equality, so equal but distinct instances still pass; only the same instance
 * repeated is suppressed.
 */
fun <T : Any> Observable<T>.distinctIdentity() = distinctUntilChanged { a, b -> a === b }

/**
 * Each emission of source emits the latest value of this stream. Ticks of source before this
 * stream has emitted are dropped.
 */
fun <T : Any> Observable<T>.triggerAfter(source: Observable<Unit>) =
    source.mapToLatestFrom(this)

/**
 * Emits this stream until next emits, then only next. The concatWith(never) stops takeUntil from
 * ending this stream when next completes without emitting.
 */
fun <T> Observable<T>.takeUntilThenSwitch(next: Observable<T>) =
    takeUntil(next.concatWith(Observable.never()))
        .mergeWith(next)

/**
 * scan first emits the seed set and then emits the same set instance again after each add. The
 * seed is created once when this function is called, so every subscriber to the result shares that
 * one set.
 */
fun <T : Any> Observable<T>.allEmittedItems() =
    scan(setOf<T>().toMutableSet()) { acc: MutableSet<T>, elem: T -> acc.also { it.add(elem) } }

/**
 * For each stream item, maps getList's elements through mapper and zips them in list order. Any
 * failing Single turns that item's result into an empty list through zipList. flatMapSingle may
 * emit the results of different items out of order.
 */
fun <T, S, R : Any> Observable<R>.mapToListSingle(
    mapper: (T) -> Single<FetchDataResult<List<S>>>,
    getList: (R) -> List<T>
) =
    this.flatMapSingle { streamItem ->
        getList(streamItem).map(mapper).let { zipList(it).map { array -> array.toList() } }
    }

/**
 * Zips the mapper results for each incoming list. Through zipList, one failure turns that list's
 * result into an empty list.
 */
fun <T, S> Observable<List<T>>.mapWithSingle(mapper: (T) -> Single<S>) =
    this.flatMapSingle { elements ->
        elements.map(mapper::invoke).let { zipList(it) }
    }

/**
 * Logs the milliseconds from subscription to success; errors are not logged.
 */
fun <T> Single<T>.logTime(callName: String): Single<T> {
    // Captured by both callbacks; every subscription to the returned Single writes the same
    // variable.
    var start = 0L
    return this.doOnSubscribe {
        start = System.currentTimeMillis()
    }.doOnSuccess {
        log("$callName completed in ${System.currentTimeMillis() - start} [ms]")
    }
}

/**
 * Tracks the previous and current value, seeded with (null, null), and emits Unit only on the step
 * from "from" to "to". For example, with from=A and to=B, the items A, B, A, B emit twice.
 */
fun <T : Any> Observable<T>.whenChanging(from: T, to: T) =
    scan<Pair<T?, T?>>(null to null) { acc, t -> acc.second to t }
        .filter { it.first == from && it.second == to }
        .map { }

/**
 * Emits the logical OR of the latest values, and only after both sources have emitted once.
 */
fun or(source1: Observable<Boolean>, source2: Observable<Boolean>) = Observable.combineLatest(
    source1,
    source2,
    BiFunction { a: Boolean, b: Boolean -> a || b }
)

/**
 * Unlike zipList, any failing Single fails the whole result.
 */
fun zipAllData(list: List<Single<AllData>>): Single<AllData> =
    Single.zip(
        list
    ) {
        // Merges the results in list order, starting from an empty AllData.
        it.map { it as AllData }.fold(AllData(), AllData::merge)
    }

/**
 * Vararg convenience overload of the list version.
 */
fun zipAllData(vararg list: Single<AllData>): Single<AllData> =
    zipAllData(list.toList())

/**
 * Replaces a Success with Success(empty) while the latest token is absent; failures pass
 * unchanged. Results that arrive before tokenS has emitted are dropped.
 */
fun <T : Any> Observable<FetchDataResult<T>>.emptyIfNullToken(tokenS: Observable<Optional<String?>>, empty: T) =
    withLatestFrom(tokenS) { result, token ->
        if (token.isNull && result is FetchDataResult.Success) FetchDataResult.Success(empty) else result
    }

/**
 * The seed makes the first emission (initial, initial). For example, with initial 0 and items 1, 2
 * the output is (0,0), (0,1), (1,2).
 */
fun <T : Any> Observable<T>.pairWithPrevious(initial: T) =
    scan(initial to initial) { acc: Pair<T, T>, current: T -> acc.second to current }

/**
 * List subtraction removes every element found in the previous list. For example, [] then [a,b]
 * then [a,b,c] gives [], [a,b], [c].
 */
fun <T> Observable<List<T>>.newElements(initial: List<T> = emptyList()) =
    pairWithPrevious(initial).map { (previous, current) -> current - previous }

/**
 * Zipping with a timer spaces items by at least one interval. The timer keeps ticking while the
 * source is idle, though, so after a pause the buffered ticks release new items at once. For
 * example, 3 items at 0 ms leave at 100, 200 and 300 ms.
 */
fun <T : Any> Observable<T>.delayEach(
    interval: Long = DEFAULT_DELAY_AFTER,
    timeUnit: TimeUnit = TimeUnit.MILLISECONDS,
    scheduler: Scheduler = Schedulers.computation()
) = Observables.zip(
    this,
    Observable.interval(interval, timeUnit, scheduler),
    { t: T, _: Long ->
        t
    }
)

// On a "too many requests" failure the call is repeated once after the provider's delay
fun <Params : Any, Response : Any> Observable<Pair<String, Params>>.retryWithDelay(
    apiGet: (String, Params) -> Single<Response>,
    scheduler: Scheduler = Schedulers.io()
): Observable<ApiResult<Response>> {
    // Shared by all three stages below; true while a delayed resend of a rate-limited request is
    // pending.
    var isPendingRetry = false
    // Both new requests and delayed resends go through this relay. A BehaviorRelay also replays
    // its latest request to a new subscriber of the result, which starts a call.
    val relay = BehaviorRelay.create<Pair<String, Params>>()
    // Upstream is subscribed as soon as this function is called. Requests that arrive while a
    // retry is pending are dropped, not queued.
    filter { !isPendingRetry }.subscribeForever(relay)
    // Failures are turned into ApiResult.Failure values, so one failed call never ends the stream;
    // the token and params travel along for a possible resend.
    return relay.flatMapSingle { (token, params) ->
        apiGet(token, params)
            .map { Triple<ApiResult<Response>, String, Params>(ApiResult.Success(it), token, params) }
            .onErrorReturn { Triple(ApiResult.Failure(it), token, params) }
    }.doOnNext { (result, token, params) ->
        if (result.isTooManyRequestsError() && !isPendingRetry) {
            // The first rate-limit failure schedules the same token and params to re-enter the
            // relay after the provider's delay, in milliseconds.
            Single.just(token to params)
                .delay(DI.provideDelayProvider().delay, TimeUnit.MILLISECONDS, scheduler)
                .subscribeForever(relay)
            // Setting the flag here makes the filter below drop the failure that triggered the
            // retry.
            isPendingRetry = true
        } else {
            // Also reached by the resend's own result. A second rate-limit failure sees the flag
            // still true, comes here and is emitted, so a request is retried only once.
            isPendingRetry = false
        }
    }.filter {
        // Hides the first rate-limit failure; the caller only sees the result of the resend.
        !isPendingRetry
    }
        .map { (result) -> result }
}

// On a "too many requests" failure the call is repeated once after the provider's delay
fun <Response : Any> Observable<Unit>.retryWithDelay(
    apiGet: () -> Single<Response>,
    scheduler: Scheduler = Schedulers.io()
): Observable<ApiResult<Response>> {
    // Same flow as the token version, with Unit as the request.
    var isPendingRetry = false
    val relay = BehaviorRelay.create<Unit>()
    // Triggers that arrive while a retry is pending are dropped.
    filter { !isPendingRetry }.subscribeForever(relay)
    // Errors become ApiResult.Failure values, so the stream keeps running after a failed call.
    return relay.flatMapSingle {
        apiGet()
            .map<ApiResult<Response>> { ApiResult.Success(it) }
            .onErrorReturn { ApiResult.Failure(it) }
    }.doOnNext { result ->
        if (result.isTooManyRequestsError() && !isPendingRetry) {
            // Schedules one delayed resend of Unit after the provider's delay.
            Single.just(Unit)
                .delay(DI.provideDelayProvider().delay, TimeUnit.MILLISECONDS, scheduler)
                .subscribeForever(relay)
            // Set after scheduling so the filter below swallows this failure.
            isPendingRetry = true
        } else {
            // Also clears the flag on the resend's result, so a second rate-limit failure is
            // emitted.
            isPendingRetry = false
        }
    }.filter {
        // Hides the first rate-limit failure from the caller.
        !isPendingRetry
    }
}

/**
 * Tuple-returning form that delegates to the 3-source overload with a combineFunction; the nested
 * overloads above depend on it.
 */
fun <T1 : Any, T2 : Any, T3 : Any> combineLatest(
    s1: Observable<T1>,
    s2: Observable<T2>,
    s3: Observable<T3>
): Observable<Triple<T1, T2, T3>> =
    combineLatest(s1, s2, s3) { t1, t2, t3 -> Triple(t1, t2, t3) }

/**
 * Returns a Quartet through the 4-source overload; the larger overloads destructure the groups it
 * produces.
 */
fun <T1 : Any, T2 : Any, T3 : Any, T4 : Any> combineLatest(
    s1: Observable<T1>,
    s2: Observable<T2>,
    s3: Observable<T3>,
    s4: Observable<T4>
): Observable<Quartet<T1, T2, T3, T4>> =
    combineLatest(s1, s2, s3, s4) { t1, t2, t3, t4 -> Quartet(t1, t2, t3, t4) }
