/*
 * An API call's outcome. Success carries data and also implements CallSuccess. Failure carries a
 * message, an optional throwable and a notify flag, and implements the shared Failure interface.
 * isTooManyRequestsError picks out failures caused by HTTP 429.
 */
package com.talsatro.perfectgym.appresult

import com.talsatro.perfectgym.data.EmptyResponse
import retrofit2.HttpException

sealed class ApiResult<T> {

    data class Success<T>(override val data: T) : ApiResult<T>(), CallSuccess<T>

    /**
     * notify false keeps the failure from being shown to the user.
     */
    class Failure<T>(
        override val message: String,
        override val throwable: Throwable? = null,
        val notify: Boolean = true
    ) : ApiResult<T>(), com.talsatro.perfectgym.appresult.Failure {
        /**
         * When the throwable has no message, its toString, usually the class name, becomes the
         * message.
         */
        constructor(throwable: Throwable, notify: Boolean = true) :
            this(throwable.message ?: throwable.toString(), throwable, notify)
    }
}

val apiSuccessEmpty: ApiResult<EmptyResponse> = ApiResult.Success(EmptyResponse())

private const val HTTP_TOO_MANY_REQUESTS = 429

fun ApiResult<*>.isTooManyRequestsError(): Boolean =
    this is ApiResult.Failure && (throwable as? HttpException)?.code() == HTTP_TOO_MANY_REQUESTS
