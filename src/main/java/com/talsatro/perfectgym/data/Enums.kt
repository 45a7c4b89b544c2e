/*
 * Declares the closed sets of values shared by the data layer: the kinds of data (DataType), enums
 * for dynamic features, units, goal status, goal targets and reminder periods, and the two
 * reminder commands (Reminder).
 */
package com.talsatro.perfectgym.data

import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.R

/**
 * Each case is a singleton object, so cases compare by identity and carry no data.
 */
sealed class DataType {
    object All : DataType()
    /**
     * Reaches DataType through RefreshType.Classes, so it is still a DataType case and also
     * matches a check for RefreshType.Classes.
     */
    object Classes : RefreshType.Classes()
    object Clubs : DataType()
    object PersonalTrainings : DataType()
    object Trainers : DataType()
    object Dashboard : DataType()
}

/**
 * Kinds of data a refresh can be filtered by; DataType.Classes is a RefreshType.Classes.
 */
object RefreshType {
    abstract class Classes : DataType()
}

enum class DynamicFeature {
    CLASSES,
    CLASSES_RATINGS,
    GOALS,
    PERFECT_SCORE,
    REFERRALS,
    MOBILE_CHECK_IN,
    PAYMENTS_PRODUCTS,
    PERSONAL_TRAININGS,
    FACILITY_BOOKING,
    FAMILY_BOOKING
}

enum class Units {
    METRIC,
    IMPERIAL
}

enum class GoalStatus {
    InProgress,
    Completed
}

enum class TargetActivityGoal {
    DISTANCE,
    DURATION,
    CALORIES,
    VISITS
}

/**
 * NONE turns reminders off; every other period reminds that many minutes before a class.
 */
enum class ClassReminderPeriod(val minutes: Int, private val titleId: Int) {
    NONE(-1, R.string.class_reminder_period_none),
    MINUTES_15(15, R.string.class_reminder_period_15_minutes),
    MINUTES_30(30, R.string.class_reminder_period_30_minutes),
    HOUR_1(60, R.string.class_reminder_period_1_hour),
    HOURS_2(120, R.string.class_reminder_period_2_hours),
    DAY_1(1440, R.string.class_reminder_period_1_day);

    /**
     * Looked up through DI.translate on every read rather than stored in the constant.
     */
    val title: String
        get() = DI.translate(titleId)
}

/**
 * CancelAllReminders carries nothing; AddReminder carries the one stored reminder to add.
 */
sealed class Reminder {
    object CancelAllReminders : Reminder()
    data class AddReminder(val reminder: DbClassReminder) : Reminder()
}
