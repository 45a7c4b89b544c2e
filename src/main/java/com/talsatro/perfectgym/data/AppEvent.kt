/*
 * Requests that the app model receives. All of them here are user actions, grouped by area:
 * classes, favourites, personal trainings, settings, clubs and account, plus refresh and
 * navigation between screens and modules.
 */
package com.talsatro.perfectgym.data

import com.talsatro.perfectgym.Module
import com.talsatro.perfectgym.Screen

sealed class AppEvent {

    sealed class User : AppEvent() {

        sealed class Classes : User() {
            data class Book(val classesId: Long) : Classes()
            /**
             * Carries both the booking to cancel and its class. The booking flow takes them from
             * the member's first non-canceled booking of that class.
             */
            data class Unbook(val bookingId: Long, val classesId: Long) : Classes()
            data class ChooseClubClasses(val classesTag: DbClassesTag, val clubId: Long) : Classes()
            data class ChooseClassesOfTypeDetails(val classesId: Long) : Classes()
            data class ChooseClassesDetailsForBooking(val classesId: Long) : Classes()
            /**
             * This classesId is what ofSelectedClasses picks out as the selected class.
             */
            data class ChooseClassesDetails(val classesId: Long) : Classes()
            data class RateClass(val id: Long, val rating: Int) : Classes()
            data class DismissRating(val id: Long) : Classes()
            data class GenerateStreamingLink(val classId: Long) : Classes()
            object BookFacility : Classes()
            object BookForFamily : Classes()
        }

        sealed class Favourites : User() {
            data class AddClassesType(val classesTypeId: Long) : Favourites()
            data class RemoveClassesType(val classesTypeId: Long) : Favourites()
        }

        sealed class PersonalTrainings : User() {
            /**
             * Cancels by booking id, the same id that BookedPersonalTraining.bookingId holds.
             */
            data class CancelBooking(val bookingId: Long) : PersonalTrainings()
        }

        sealed class Settings : User() {
            /**
             * Carries no values, because the dialog settings table has a single row with a fixed
             * key.
             */
            object UpdateClassReminderDialogSettings : Settings()
            data class UpdateNotifications(val settings: DbAccountNotificationsSettings) : Settings()
        }

        sealed class Clubs : User() {
            data class ChooseClubDetails(val id: Long) : Clubs()
        }

        sealed class Account : User() {
            data class SelectRemoteAccount(val remoteAccountId: Long) : Account()
        }

        /**
         * T is bounded by DataType, so only data types can be asked to refresh.
         */
        data class Refresh<T : DataType>(val type: T) : User()
        data class ChooseScreen(val screen: Screen) : User()
        data class ChooseModule(val module: Module) : User()

        /**
         * Leaves the current screen for the module underneath.
         */
        object Back : User()
    }
}
