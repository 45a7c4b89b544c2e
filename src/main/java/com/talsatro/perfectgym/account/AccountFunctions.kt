/*
 * Stream operators that pick the first account marked selected, or empty when none is, and from it
 * that account's company id.
 */
package com.talsatro.perfectgym.account

import com.talsatro.perfectgym.data.RemoteAccountDetails
import com.talsatro.perfectgym.util.Optional
import com.talsatro.perfectgym.util.optional
import io.reactivex.Observable

fun Observable<List<RemoteAccountDetails>>.selectedAccount(): Observable<Optional<RemoteAccountDetails>> =
    map { accounts -> accounts.firstOrNull { it.isSelected }.optional }

fun Observable<List<RemoteAccountDetails>>.mapToSelectedCompanyId(): Observable<Optional<Long>> =
    selectedAccount().map { it.value?.companyId.optional }
