package com.talsatro.perfectgym.data

import com.talsatro.perfectgym.account.selectedAccount
import com.talsatro.perfectgym.appresult.ApiResult
import com.talsatro.perfectgym.appresult.Failure
import com.talsatro.perfectgym.util.Optional
import com.talsatro.perfectgym.util.optional
import com.talsatro.perfectgym.util.shareStatesForever
import io.reactivex.Observable

/**
 * A member without an account of their own is a guest.
 */
fun AccountOutput.isGuestS(): Observable<Boolean> = userAccountS.map { it.isNull() }

fun Observable<AppEvent>.ofSelectedClasses(): Observable<Long> =
    ofType(AppEvent.User.Classes.ChooseClassesDetails::class.java).map { it.classesId }

/**
 * Follows the remote accounts once data has been updated: whether one is selected, the selected
 * one's company id, and whether there is any.
 */
fun selectedRemoteAccountAppModel(
    afterDataUpdatedS: Observable<out Any>,
    remoteAccountsS: Observable<List<RemoteAccountDetails>>
): Triple<Observable<Boolean>, Observable<Optional<Long>>, Observable<Boolean>> {
    val accountsS = remoteAccountsS.skipUntil(afterDataUpdatedS).shareStatesForever()
    val selectedS = accountsS.selectedAccount()
    return Triple(
        selectedS.map { it.isNotNull() }.distinctUntilChanged(),
        selectedS.map { it.value?.companyId.optional }.distinctUntilChanged(),
        accountsS.map { it.isNotEmpty() }.distinctUntilChanged()
    )
}

/**
 * Failures that ask not to be shown are dropped.
 */
fun Observable<Failure>.mapToNotifyAppCommandS(): Observable<Notify> =
    filter { it !is ApiResult.Failure<*> || it.notify }.map { Notify(it.message) }
