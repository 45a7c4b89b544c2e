/*
 * Implements DataRepo as Rx pipelines over the api and the local database. Each public method
 * picks a trigger and its inputs and hands them to fetch or call. fetch waits for one value of the
 * inputs per trigger, and switchMap drops that wait if a newer trigger comes first. It then sends
 * the request and saves the AllData answer to db before emitting it. call runs the requests one
 * after another, wraps each outcome as Success or Failure, and keeps a loading flag from a count
 * of running calls.
 */
package com.talsatro.perfectgym.data.repo

import com.jakewharton.rxrelay2.BehaviorRelay
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.api.PerfectGymApi
import com.talsatro.perfectgym.appresult.FetchDataResult
import com.talsatro.perfectgym.data.AllData
import com.talsatro.perfectgym.data.ClassBookingInfo
import com.talsatro.perfectgym.data.repo.DataRepo.FetchOutput
import com.talsatro.perfectgym.db.PerfectGymDb
import com.talsatro.perfectgym.util.Optional
import com.talsatro.perfectgym.util.combineLatest
import com.talsatro.perfectgym.util.shareEventsForever
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function3
import io.reactivex.rxkotlin.Observables
import java.util.concurrent.atomic.AtomicInteger

/**
 * Without a token there is nothing of the member's to fetch: fetches give empty data, and booking
 * fails as not signed in.
 */
class DataRepoImpl(private val api: PerfectGymApi, private val db: PerfectGymDb) : DataRepo {

    /**
     * withLatestFrom emits only on a trigger, and only once both token and classes id have a
     * value; earlier triggers are dropped. An absent token gives a null request, which call turns
     * into the not-logged-in failure.
     */
    override fun bookClass(token: Observable<Optional<String>>, classesId: Observable<Long>, triggerS: Observable<Unit>) =
        call(triggerS.withLatestFrom(token, classesId, Function3 { _: Unit, tokenOp: Optional<String>, id: Long -> tokenOp to id })) { (tokenOp, id) ->
            tokenOp.value?.let { api.bookClass(it, id) }
        }

    /**
     * Only data.first, the booking id, goes to the api; as in bookClass, a missing token ends as
     * the not-logged-in failure.
     */
    override fun cancelClassBooking(token: Observable<Optional<String>>, classesData: Observable<Pair<Long, Long>>, triggerS: Observable<Unit>) =
        call(triggerS.withLatestFrom(token, classesData, Function3 { _: Unit, tokenOp: Optional<String>, data: Pair<Long, Long> -> tokenOp to data })) { (tokenOp, data) ->
            tokenOp.value?.let { api.cancelClassBooking(it, data.first) }
        }

    /**
     * A missing company id is passed on as null, so only a missing token skips the request and
     * yields empty data.
     */
    override fun fetchBookingsData(token: Observable<Optional<String>>, companyId: Observable<Optional<Long>>, remoteId: Observable<Optional<Long>>, triggerS: Observable<Unit>) =
        fetch(triggerS, Observables.combineLatest(token, companyId)) { (tokenOp, companyOp) ->
            tokenOp.value?.let { api.fetchBookings(it, companyOp.value) }
        }

    /**
     * Same inputs and handling as fetchBookingsData, asking for ratings instead.
     */
    override fun fetchClassesRatings(token: Observable<Optional<String>>, companyId: Observable<Optional<Long>>, remoteId: Observable<Optional<Long>>, triggerS: Observable<Unit>) =
        fetch(triggerS, Observables.combineLatest(token, companyId)) { (tokenOp, companyOp) ->
            tokenOp.value?.let { api.fetchClassesRatings(it, companyOp.value) }
        }

    /**
     * Needs only the token; without one, empty AllData is saved and emitted.
     */
    override fun fetchLoginData(userTokenS: Observable<Optional<String>>, accountIdS: Observable<Optional<Long>>, triggerS: Observable<Unit>) =
        fetch(triggerS, userTokenS) { tokenOp -> tokenOp.value?.let { api.fetchLoginData(it) } }

    override fun fetchNoMembershipData(userTokenS: Observable<Optional<String>>, triggerS: Observable<Unit>) =
        fetch(triggerS, userTokenS) { tokenOp -> tokenOp.value?.let { api.fetchNoMembershipData(it) } }

    /**
     * Both company id and token are needed; if either is absent the fetch yields empty AllData.
     */
    override fun fetchCompanyData(userTokenS: Observable<Optional<String>>, companyIdS: Observable<Optional<Long>>, accountIdS: Observable<Optional<Long>>, triggerS: Observable<Unit>) =
        fetch(triggerS, Observables.combineLatest(userTokenS, companyIdS)) { (tokenOp, companyOp) ->
            companyOp.value?.let { companyId -> tokenOp.value?.let { api.fetchCompanyData(it, companyId) } }
        }

    /**
     * The takeIf on the account id turns a missing account into an empty fetch even when a company
     * id is still present.
     */
    override fun fetchMembershipData(userTokenS: Observable<Optional<String>>, remoteAccountS: Observable<Optional<Long>>, accountIdS: Observable<Optional<Long>>, isMembershipOptionalS: Observable<Boolean>): FetchOutput<AllData> {
        // The same stream serves as both trigger and inputs, so a change in any of the four starts
        // a fetch; distinctUntilChanged keeps an identical re-emission from fetching again.
        val inputsS = combineLatest(userTokenS, remoteAccountS, accountIdS, isMembershipOptionalS).distinctUntilChanged()
        // The account id changes before the company does, so with no account the company may be the one just left.
        return fetch(inputsS, inputsS) { (tokenOp, companyOp, accountIdOp) ->
            companyOp.value?.takeIf { accountIdOp.isNotNull }?.let { companyId -> tokenOp.value?.let { api.fetchMembershipData(it, companyId) } }
        }
    }

    /**
     * Merging companiesIdsS into the trigger fetches on every new list of company ids as well as
     * on each trigger; an empty list is still sent.
     */
    override fun fetchClasses(userTokenS: Observable<Optional<String>>, companiesIdsS: Observable<List<Long>>, accountIdS: Observable<Optional<Long>>, triggerS: Observable<Unit>) =
        fetch(Observable.merge(triggerS, companiesIdsS), Observables.combineLatest(userTokenS, companiesIdsS)) { (tokenOp, companiesIds) ->
            tokenOp.value?.let { api.fetchClasses(it, companiesIds) }
        }

    /**
     * remoteAccountS supplies the company id, which may be absent and is then sent as null.
     */
    override fun fetchDashboardData(userTokenS: Observable<Optional<String>>, remoteAccountS: Observable<Optional<Long>>, accountIdS: Observable<Optional<Long>>, triggerS: Observable<Unit>) =
        fetch(triggerS, Observables.combineLatest(userTokenS, remoteAccountS)) { (tokenOp, companyOp) ->
            tokenOp.value?.let { api.fetchDashboardData(it, companyOp.value) }
        }

    /**
     * On each trigger, once every input has a value, fetches with the latest inputs and saves what
     * the server answers; a fetch that has nothing to ask for gives empty data.
     */
    private fun <I : Any> fetch(triggerS: Observable<*>, inputsS: Observable<I>, request: (I) -> Single<AllData>?) =
        call(triggerS.switchMap { inputsS.take(1) }) { inputs ->
            (request(inputs) ?: Single.just(AllData())).flatMap { db.saveAllData(it).toSingleDefault(it) }
        }

    /**
     * Runs the requests one after another, so that answers are saved in the order they were asked
     * for; a null request means the member is not signed in.
     */
    private fun <I : Any, T : Any> call(requestsS: Observable<I>, request: (I) -> Single<T>?): FetchOutput<T> {
        // Counts calls between subscribe and finish. Since concatMapSingle runs one call at a
        // time, the count goes from 0 to 1 on subscribe, emitting true, and back to 0 in
        // doFinally, emitting false.
        val callsInFlight = AtomicInteger()
        // Starts as false so observers see "not loading" before the first call; toSerialized lets
        // the subscribe and finally callbacks push values without overlapping if they run on
        // different threads.
        val isLoadingS = BehaviorRelay.createDefault(false).toSerialized()
        // onErrorReturn turns each failure into a Failure value, so one failed call does not end
        // the stream and later triggers still run; the not-logged-in error takes the same path.
        val streamS = requestsS
            .concatMapSingle { inputs ->
                (request(inputs) ?: Single.error(IllegalStateException(DI.translate(R.string.android_error_not_logged))))
                    .map<FetchDataResult<T>> { FetchDataResult.Success(it) }
                    .onErrorReturn { FetchDataResult.Failure(it) }
                    .doOnSubscribe { isLoadingS.accept(callsInFlight.incrementAndGet() > 0) }
                    .doFinally { isLoadingS.accept(callsInFlight.decrementAndGet() > 0) }
            }
            .shareEventsForever()
        // Equal consecutive loading values are dropped, so observers see only changes.
        return FetchOutput(streamS, isLoadingS.distinctUntilChanged())
    }
}
