package com.talsatro.perfectgym.clubs

import com.talsatro.perfectgym.data.DbClub

/**
 * The clubs of the given company, or every club when no company is selected.
 */
fun List<DbClub>.filterAvailable(companyId: Long?): List<DbClub> =
    if (companyId == null) this else filter { it.companyId == companyId }
