/*
 * Wires refresh and clear requests, the user token and the selected account and club into a chain
 * of DataRepo fetches and database clears, then merges their results into loading, data and
 * after-change streams plus app commands for failures. A membership clear success or an All
 * refresh starts the login fetch. A login success starts the no-membership fetch, and its success
 * feeds selectedRemoteAccountAppModel, whose outputs drive the company, membership and dashboard
 * fetches. Classes, dashboard and membership successes clear outdated entities, and membership
 * successes also clear deleted data.
 */
package com.talsatro.perfectgym.data

import com.talsatro.perfectgym.account.selectedAccount
import com.talsatro.perfectgym.appresult.CallSuccess
import com.talsatro.perfectgym.appresult.DbDeleteResult
import com.talsatro.perfectgym.appresult.Failure
import com.talsatro.perfectgym.appresult.FetchDataResult
import com.talsatro.perfectgym.data.repo.DataRepo
import com.talsatro.perfectgym.util.LogLevel
import com.talsatro.perfectgym.util.Optional
import com.talsatro.perfectgym.util.filterByOther
import com.talsatro.perfectgym.util.filterNotNull
import com.talsatro.perfectgym.util.logAny
import com.talsatro.perfectgym.util.logOnNext
import com.talsatro.perfectgym.util.mapToLatestFrom
import com.talsatro.perfectgym.util.optional
import com.talsatro.perfectgym.util.shareEventsForever
import com.talsatro.perfectgym.util.shareStatesForever

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single

import java.util.concurrent.TimeUnit

import org.threeten.bp.Instant

/**
 * Every DataRepo fetch here gets the same shared token state stream, and most also get the shared
 * selected account id state stream, so a change in either reaches all fetches that use it.
 */
fun dataAppModel(
    dataRepo: DataRepo,
    refreshDataRequestS: Observable<DataType>,
    clearUserDataRequestS: Observable<Unit>,
    clearMembershipDataRequestS: Observable<Unit>,
    userTokenS: Observable<Optional<String>>,
    dbClearUserData: () -> Completable,
    dbClearMembershipData: () -> Completable,
    dbClearDeletedData: () -> Completable,
    dbClearOutdatedEntities: (Instant) -> Completable,
    remoteAccountsS: Observable<List<RemoteAccountDetails>>,
    currentTimeS: Observable<Instant>,
    selectedClubS: Observable<Optional<ClubDetails>>,
    changeFavouriteClassesS: Observable<Unit>,
    companiesForSelectedClubsS: Observable<List<Long>>,
    scheduler: Scheduler
): DataAppModelOutput {

    // ------------ Inputs -----------------

    val userTokenChangesS = userTokenS
        .distinctUntilChanged()
    // distinctUntilChanged before sharing means that re-emitting the same token does not push a
    // new value to the fetches.
    val userTokenStatesS = userTokenChangesS.shareStatesForever()

    // switchMapSingle means a new clear request replaces one still running. Success is emitted only
    // after dbClearUserData completes. Errors become DbDeleteResult.Failure, so a failed clear does
    // not end the stream.
    val clearUserDataS = clearUserDataRequestS
        .switchMapSingle { dbClearUserData().toDbDeleteResult() }
        .logAny(tag = "data.afterClearUserDataS", level = LogLevel.VERBOSE)
        .shareEventsForever()

    // Same pattern as clearUserDataS, but its Success also triggers the login call through
    // loginCallTriggersS.
    val clearMembershipDataS = clearMembershipDataRequestS
        .switchMapSingle { dbClearMembershipData().toDbDeleteResult() }
        .logAny(tag = "data.afterClearMembershipDataS", level = LogLevel.VERBOSE)
        .shareEventsForever()

    // Only DataType.All requests pass here; Classes and Dashboard requests are picked out
    // separately further down.
    val refreshAllS = refreshDataRequestS
        .ofType(DataType.All::class.java)
        .shareEventsForever()

    // Reduces the account list to the selected account's id. If the list is refreshed and account
    // 5 stays selected, distinctUntilChanged emits 5 only once.
    val selectedAccountIdChangesS = remoteAccountsS
        .selectedAccount()
        .map { it.value?.id.optional }
        .distinctUntilChanged()
    val selectedAccountIdStatesS = selectedAccountIdChangesS.shareStatesForever()

    // ------------ Middles -----------------

    val loginCallTriggersS = Observable.merge(
        clearMembershipDataS.ofType(DbDeleteResult.Success::class.java),
        refreshAllS
    ).map {}

    // The login fetch runs on a successful membership clear or an All refresh; map {} turns both
    // kinds of event into Unit so they can be merged.
    val loginCall = dataRepo.fetchLoginData(
        userTokenS = userTokenStatesS,
        accountIdS = selectedAccountIdStatesS,
        triggerS = loginCallTriggersS.shareEventsForever()
    )

    val loginDataStreamS = loginCall.streamS
        .logAny(tag = "data.loginDataBlockingStreamS", level = LogLevel.VERBOSE)
        .shareEventsForever()

    // Only successful login results, turned into Unit, start the no-membership fetch below.
    val loginSuccessS = loginDataStreamS
        .ofType(CallSuccess::class.java)
        .map {}

    val noMembershipDataRefresh = dataRepo.fetchNoMembershipData(
        userTokenS = userTokenStatesS,
        triggerS = loginSuccessS.shareEventsForever()
    )

    // Only Success results of the no-membership fetch pass, and they drive account selection,
    // dashboard triggers and the gated refresh stream.
    val afterPartialFetchDataS = noMembershipDataRefresh.streamS
        .ofType(FetchDataResult.Success::class.java)
        .shareEventsForever()

    // Positional destructuring, so the order of the three streams must match the order of the
    // result's components.
    val (hasRemoteAccountSelectedS, selectedRemoteAccountS, hasAnyRemoteAccountS) = selectedRemoteAccountAppModel(
        afterDataUpdatedS = afterPartialFetchDataS,
        remoteAccountsS = remoteAccountsS
    )

    // The company id is empty when no club is selected or the club has no company id.
    val selectedClubIdS = selectedClubS
        .map { it.value?.club?.companyId.optional }

    val selectedClubIdStatesS = selectedClubIdS.shareStatesForever()

    // Whichever of the two sources emitted last decides the company id; if both emit company 7 in
    // a row, distinctUntilChanged lets only the first through.
    val companyIdChangesS = Observable.merge(
        selectedRemoteAccountS,
        selectedClubIdStatesS
    ).distinctUntilChanged()

    val companyIdStatesS = companyIdChangesS.shareStatesForever()

    // Company data is refetched whenever hasAnyRemoteAccountS emits or the company id changes.
    val companyDataRefreshTriggersS = Observable.merge(
        hasAnyRemoteAccountS,
        companyIdStatesS
    ).map { }

    val companyData = dataRepo.fetchCompanyData(
        userTokenS = userTokenStatesS,
        companyIdS = companyIdStatesS,
        accountIdS = selectedAccountIdStatesS,
        triggerS = companyDataRefreshTriggersS.shareEventsForever()
    )

    // Unlike the other fetches here, this one takes no trigger stream, and hasAnyRemoteAccountS is
    // passed as the flag for whether membership is optional.
    val membershipData = dataRepo.fetchMembershipData(
        userTokenS = userTokenStatesS,
        remoteAccountS = selectedRemoteAccountS,
        accountIdS = selectedAccountIdStatesS,
        isMembershipOptionalS = hasAnyRemoteAccountS
    )

    // Shared because the deleted-data clear, the outdated-entities trigger and the success sources
    // all subscribe to it.
    val membershipStreamS = membershipData.streamS.shareStatesForever()

    // flatMapSingle runs a separate clear for each membership success without cancelling earlier
    // ones, unlike the switchMapSingle used for the user and membership clears.
    val deletedDataClearResultsS = membershipStreamS
        .ofType(CallSuccess::class.java)
        .flatMapSingle { dbClearDeletedData().toDbDeleteResult() }
        .logAny(tag = "data.clearDeletedDataS")
        .shareEventsForever()

    // Lets partial fetch successes through only while hasRemoteAccountSelectedS is false, because
    // the flag is negated before filterByOther.
    val onlyPossiblyMembershipDataRefresh = afterPartialFetchDataS
        .filterByOther(hasRemoteAccountSelectedS.map { !it })
        .logAny(tag = "data.noMembershipDataRefreshSuccessS", level = LogLevel.VERBOSE)
        .shareEventsForever()

    // A selected remote account id becomes a one-element list. Empty lists are dropped, so the
    // classes fetch never receives [] as its companies.
    val companiesIdsForClasses = Observable.merge(
        selectedRemoteAccountS.filterNotNull().map { listOf(it) },
        companiesForSelectedClubsS
    ).distinctUntilChanged().filter { it.isNotEmpty() }

    val companiesIdsForClassesStatesS = companiesIdsForClasses.shareStatesForever()

    // Classes refresh on a Classes-type request or on a favourite-classes change.
    val classesTriggerS = Observable.merge(
        refreshDataRequestS.ofType(DataType.Classes::class.java),
        changeFavouriteClassesS
    ).map { }

    val loggedClassesTriggerS = classesTriggerS.logOnNext("ptsz DAM classesTriggerS")

    val classesCall = dataRepo.fetchClasses(
        userTokenS = userTokenStatesS,
        companiesIdsS = companiesIdsForClassesStatesS,
        accountIdS = selectedAccountIdStatesS,
        triggerS = loggedClassesTriggerS.shareEventsForever()
    )

    val classesSuccessS = classesCall.streamS
        .ofType(FetchDataResult.Success::class.java)

    // Each of the four sources becomes a Unit trigger that is delayed 100 ms on the injected
    // scheduler; the delay does not merge events that arrive together.
    val dashboardTriggerS = Observable.mergeArray(
        refreshDataRequestS.ofType(DataType.Dashboard::class.java),
        afterPartialFetchDataS,
        selectedRemoteAccountS,
        selectedAccountIdStatesS
    ).map { }
        .delay(100, TimeUnit.MILLISECONDS, scheduler)

    val dashboardCall = dataRepo.fetchDashboardData(
        userTokenS = userTokenStatesS,
        remoteAccountS = selectedRemoteAccountS,
        accountIdS = selectedAccountIdStatesS,
        triggerS = dashboardTriggerS.shareEventsForever()
    )

    val dashboardSuccessS = dashboardCall.streamS
        .ofType(CallSuccess::class.java)

    // Any classes, dashboard or membership success starts a clear of outdated entities.
    val clearOutdatedEntitiesTriggerS = Observable.merge(
        classesSuccessS, dashboardSuccessS, membershipStreamS.ofType(CallSuccess::class.java)
    ).map {}

    // Each trigger is paired with the latest Instant from currentTimeS, which is passed to
    // dbClearOutdatedEntities.
    val entitiesOutdatedS = clearOutdatedEntitiesTriggerS.mapToLatestFrom(currentTimeS)

    // Errors become DbDeleteResult.Failure, so one failed clear does not end this stream.
    val clearOutdatedEntitiesResultsS = entitiesOutdatedS
        .flatMapSingle { dbClearOutdatedEntities(it).toDbDeleteResult() }
        .logAny(tag = "ptsz data.clearOutdatedEntitiesS 2")

    val clearOutdatedEntitiesS = clearOutdatedEntitiesResultsS
        .shareEventsForever()

    // Loading reflects only the login call; startWith(false) gives subscribers a value before the
    // call reports anything.
    val refreshInProgressS: Observable<Boolean> = loginCall.isLoadingS
        .startWith(false)
        .distinctUntilChanged()
        .logAny(tag = "data.refreshInProgressS", level = LogLevel.VERBOSE)

    val refreshInProgressStatesS = refreshInProgressS.shareStatesForever()

    // Any of these successes means the database may have changed.
    val callWithAuthSuccessSources = listOf(
        loginCall.streamS.ofType(CallSuccess::class.java),
        companyData.streamS.ofType(CallSuccess::class.java),
        afterPartialFetchDataS,
        membershipStreamS.ofType(CallSuccess::class.java),
        clearUserDataS.ofType(DbDeleteResult.Success::class.java),
        clearMembershipDataS.ofType(DbDeleteResult.Success::class.java),
        classesSuccessS,
        dashboardSuccessS
    )

    // startWith(Unit) gives subscribers one emission before any fetch or clear succeeds.
    val afterDbChangesS = Observable.mergeArray(*callWithAuthSuccessSources.toTypedArray()).map {}.startWith(Unit)

    val loggedAfterDbChangesS = afterDbChangesS
        .logAny(tag = "data.afterDbChangesS", level = LogLevel.VERBOSE)

    val afterDbChangesStatesS = loggedAfterDbChangesS.shareStatesForever()

    // Carries every result, failures included, of the classes, company, dashboard, login,
    // membership and no-membership calls, plus the gated partial successes.
    val dataStreamsMergedS = Observable.mergeArray(
        classesCall.streamS,
        companyData.streamS,
        dashboardCall.streamS,
        loginDataStreamS,
        membershipData.streamS,
        noMembershipDataRefresh.streamS,
        onlyPossiblyMembershipDataRefresh
    )

    val dataStreamS = dataStreamsMergedS.shareEventsForever()

    // Company, classes and dashboard failures are not in this list, so they produce no app
    // command.
    val failureSources = listOf(
        clearUserDataS.ofType(Failure::class.java),
        clearMembershipDataS.ofType(Failure::class.java),
        deletedDataClearResultsS.ofType(Failure::class.java),
        clearOutdatedEntitiesS.ofType(Failure::class.java),
        loginDataStreamS.ofType(Failure::class.java),
        noMembershipDataRefresh.streamS.ofType(Failure::class.java),
        membershipData.streamS.ofType(Failure::class.java)
    )

    val failureS = Observable.mergeArray(*failureSources.toTypedArray())

    // cast widens the mapped commands to AppCommand for DataAppModelOutput.
    val appCommandFromFailureS = failureS
        .mapToNotifyAppCommandS()
        .cast(AppCommand::class.java)

    // ------------ Outputs ----------------

    val output = DataAppOutput(
        isLoadingS = refreshInProgressStatesS,
        dataStreamS = dataStreamS,
        afterDbChangesS = afterDbChangesStatesS
    )

    // Failures go out as app commands next to the data output rather than through it.
    return DataAppModelOutput(output, appCommandFromFailureS)
}

/**
 * Completion becomes DbDeleteResult.Success and an error DbDeleteResult.Failure, so a stream that
 * runs the delete keeps going after a failed one.
 */
private fun Completable.toDbDeleteResult(): Single<DbDeleteResult> =
    toSingleDefault<DbDeleteResult>(DbDeleteResult.Success).onErrorReturn { DbDeleteResult.Failure(it) }
