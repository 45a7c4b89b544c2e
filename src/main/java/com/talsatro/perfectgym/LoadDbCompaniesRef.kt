/*
 * Wraps the no-argument PerfectGymDb.loadDbCompanies as a Function0 bound to one database
 * instance, yielding a Single list of DbCompany.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.DbCompany
import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Single
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The arity 0 matches Function0 and the empty parameter list in the descriptor.
 */
internal class LoadDbCompaniesRef(boundReceiver: Any?) : FunctionReferenceImpl(0, boundReceiver, PerfectGymDb::class.java, "loadDbCompanies", "loadDbCompanies()Lio/reactivex/Single;", 0), Function0<Single<List<DbCompany>>> {
    override fun invoke() = (receiver as PerfectGymDb).loadDbCompanies()
}
