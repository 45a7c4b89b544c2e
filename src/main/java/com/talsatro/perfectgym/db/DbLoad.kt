package com.talsatro.perfectgym.db

import com.talsatro.perfectgym.appresult.DbLoadResult
import io.reactivex.Observable
import io.reactivex.Single

/**
 * Loads once per trigger; a failed load gives a Failure and later triggers load again.
 */
fun <T : Any> loadFromDbSingle(triggerS: Observable<Unit>, load: () -> Single<T>): Observable<DbLoadResult<T>> =
    triggerS.switchMapSingle {
        load()
            .map<DbLoadResult<T>> { DbLoadResult.Success(it) }
            .onErrorReturn { DbLoadResult.Failure(it) }
    }
