package com.talsatro.perfectgym.navigation

import com.talsatro.perfectgym.Module
import io.reactivex.Observable

/**
 * The classes module lists only the classes of the clubs the member may use.
 */
fun Observable<Module>.shouldFilterByMembership(): Observable<Boolean> = map { it == Module.CLASSES }

/**
 * The favourites settings narrow the classes module's list only.
 */
fun Observable<Module>.shouldFilterByFavourites(): Observable<Boolean> = map { it == Module.CLASSES }
