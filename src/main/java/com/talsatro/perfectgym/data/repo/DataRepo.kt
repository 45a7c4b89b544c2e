package com.talsatro.perfectgym.data.repo

import com.talsatro.perfectgym.appresult.FetchDataResult
import com.talsatro.perfectgym.data.AllData
import com.talsatro.perfectgym.data.ClassBookingInfo
import com.talsatro.perfectgym.util.Optional
import io.reactivex.Observable

/**
 * Calls to the server. Each call runs on its trigger with the latest of its inputs, saves what the
 * server answers in the local database and emits the result.
 */
interface DataRepo {

    class FetchOutput<T>(val streamS: Observable<FetchDataResult<T>>, val isLoadingS: Observable<Boolean>)

    fun bookClass(
        token: Observable<Optional<String>>,
        classesId: Observable<Long>,
        triggerS: Observable<Unit>
    ): FetchOutput<ClassBookingInfo>

    /**
     * classesData holds the booking id and the classes id.
     */
    fun cancelClassBooking(
        token: Observable<Optional<String>>,
        classesData: Observable<Pair<Long, Long>>,
        triggerS: Observable<Unit>
    ): FetchOutput<ClassBookingInfo>

    fun fetchBookingsData(
        token: Observable<Optional<String>>,
        companyId: Observable<Optional<Long>>,
        remoteId: Observable<Optional<Long>>,
        triggerS: Observable<Unit>
    ): FetchOutput<AllData>

    fun fetchClassesRatings(
        token: Observable<Optional<String>>,
        companyId: Observable<Optional<Long>>,
        remoteId: Observable<Optional<Long>>,
        triggerS: Observable<Unit>
    ): FetchOutput<AllData>

    fun fetchLoginData(
        userTokenS: Observable<Optional<String>>,
        accountIdS: Observable<Optional<Long>>,
        triggerS: Observable<Unit>
    ): FetchOutput<AllData>

    fun fetchNoMembershipData(
        userTokenS: Observable<Optional<String>>,
        triggerS: Observable<Unit>
    ): FetchOutput<AllData>

    fun fetchCompanyData(
        userTokenS: Observable<Optional<String>>,
        companyIdS: Observable<Optional<Long>>,
        accountIdS: Observable<Optional<Long>>,
        triggerS: Observable<Unit>
    ): FetchOutput<AllData>

    /**
     * Fetches whenever its inputs change, once an account is selected.
     */
    fun fetchMembershipData(
        userTokenS: Observable<Optional<String>>,
        remoteAccountS: Observable<Optional<Long>>,
        accountIdS: Observable<Optional<Long>>,
        isMembershipOptionalS: Observable<Boolean>
    ): FetchOutput<AllData>

    /**
     * Fetches on the trigger and whenever the companies change.
     */
    fun fetchClasses(
        userTokenS: Observable<Optional<String>>,
        companiesIdsS: Observable<List<Long>>,
        accountIdS: Observable<Optional<Long>>,
        triggerS: Observable<Unit>
    ): FetchOutput<AllData>

    fun fetchDashboardData(
        userTokenS: Observable<Optional<String>>,
        remoteAccountS: Observable<Optional<Long>>,
        accountIdS: Observable<Optional<Long>>,
        triggerS: Observable<Unit>
    ): FetchOutput<AllData>
}
