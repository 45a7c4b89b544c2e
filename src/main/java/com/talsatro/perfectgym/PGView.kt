package com.talsatro.perfectgym

import io.reactivex.Observable

/**
 * A screen or widget: renders its state (null when there is none yet) and emits its events.
 */
interface PGView<S, E> {
    val events: Observable<E>
    fun render(state: S?)
}
