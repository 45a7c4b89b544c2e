package com.talsatro.perfectgym.views.dialog.pt

import org.threeten.bp.Instant

/**
 * What the overlapping personal training dialog tells the member about the training their new class
 * overlaps.
 */
data class PtOverlapState(val memberName: String, val trainingName: String, val trainerName: String?, val startDate: Instant)
