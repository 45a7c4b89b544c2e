/*
 * Passes the whole order list to PerfectGymDb.saveDbPendingOrders in one call, so even an empty
 * list reaches the db; returns its Completable.
 */
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.DbPendingOrder
import com.talsatro.perfectgym.db.PerfectGymDb

import io.reactivex.Completable

class SaveDbPendingOrdersFunction(private val db: PerfectGymDb) : (List<DbPendingOrder>) -> Completable {
    override operator fun invoke(orders: List<DbPendingOrder>) = db.saveDbPendingOrders(orders)
}
