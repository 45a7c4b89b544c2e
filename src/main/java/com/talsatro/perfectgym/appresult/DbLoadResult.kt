/*
 * Success-or-failure results for a database load, a data fetch and a database delete. Each Failure
 * case exposes its throwable, and so the message the user sees, through the shared Failure
 * interface.
 */
package com.talsatro.perfectgym.appresult

sealed class DbLoadResult<out T> {
    data class Success<T>(val data: T) : DbLoadResult<T>()
    data class Failure(override val throwable: Throwable) : DbLoadResult<Nothing>(), com.talsatro.perfectgym.appresult.Failure
}

sealed class FetchDataResult<out T> {
    data class Success<T>(override val data: T) : FetchDataResult<T>(), CallSuccess<T>
    data class Failure<T>(override val throwable: Throwable) : FetchDataResult<T>(), com.talsatro.perfectgym.appresult.Failure
}

sealed class DbDeleteResult {
    /**
     * A delete returns no data, so success is a single object.
     */
    object Success : DbDeleteResult()
    data class Failure(override val throwable: Throwable) : DbDeleteResult(), com.talsatro.perfectgym.appresult.Failure
}
