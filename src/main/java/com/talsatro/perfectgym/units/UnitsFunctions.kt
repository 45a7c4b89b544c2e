package com.talsatro.perfectgym.units

import com.talsatro.perfectgym.data.TargetActivityGoal
import com.talsatro.perfectgym.data.Units
import java.util.Locale

private const val MILES_IN_KM = 0.621371

/**
 * The goal's target as text, e.g. "Running: 10 km / 7 days". Distances are kilometres, shown in
 * miles for imperial units.
 */
fun formatTarget(targetActivityGoal: TargetActivityGoal, activityType: String, value: Int, days: Int, units: Units): String {
    val amount = when (targetActivityGoal) {
        TargetActivityGoal.DISTANCE ->
            if (units == Units.IMPERIAL) String.format(Locale.US, "%.1f mi", value * MILES_IN_KM) else "$value km"
        TargetActivityGoal.DURATION -> "$value min"
        TargetActivityGoal.CALORIES -> "$value kcal"
        TargetActivityGoal.VISITS -> "$value visits"
    }
    return "$activityType: $amount / $days days"
}
