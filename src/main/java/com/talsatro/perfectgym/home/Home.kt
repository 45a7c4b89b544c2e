/*
 * Home screen contract: Event lists the user actions the screen sends, and State is the full
 * snapshot it renders, from feature flags to the lists and counts of each tile. HomeStateMappers
 * cut State into the tiles' own states.
 */
package com.talsatro.perfectgym.home

import com.talsatro.perfectgym.data.BookedPersonalTraining
import com.talsatro.perfectgym.data.DbClub
import com.talsatro.perfectgym.data.FullClassesDetails
import com.talsatro.perfectgym.data.HomeClubInfo
import com.talsatro.perfectgym.util.ClassesTag
import org.threeten.bp.Instant

/**
 * Used only as a namespace for the nested types; it declares no members.
 */
interface Home {

    /**
     * Most events carry no data and are objects; ChooseClassesDetails and ChooseCompany carry the
     * id they act on.
     */
    sealed class Event {
        object ChooseMemberships : Event()
        object ChooseBuyProducts : Event()
        object ChooseCheckIn : Event()
        object ChooseFacilityBooking : Event()
        object ChooseFamilyBooking : Event()
        /**
         * The id of the class whose details open.
         */
        data class ChooseClassesDetails(val classesId: Long) : Event()
        object ChooseClasses : Event()
        object OpenSetGoalScreen : Event()
        object OpenGoalScreen : Event()
        object BookPt : Event()
        object ChooseBookedPersonalTrainings : Event()
        object SendReferralCode : Event()
        object RefreshDashboard : Event()
        object ChoosePushNotificationHistory : Event()
        object AddNewMemberships : Event()
        object ChooseRateClasses : Event()
        object ChooseHomeClubDetails : Event()
        object ChoosePerfectScore : Event()
        data class ChooseCompany(val remoteAccountId: Long) : Event()
    }

    /**
     * Only the nullable fields goalProgressData, selectedRemoteAccountName,
     * selectedRemoteAccountLogoUrl, ratingItem, homeClubInfo and perfectScoreLevelType can be
     * missing. Lists and counts are always present and may be empty or zero.
     */
    data class State(
        val isBusy: Boolean,
        val isClassesAvailable: Boolean,
        val isReferralEnabled: Boolean,
        val isMobileCheckInEnabled: Boolean,
        val isRatingItemEnabled: Boolean,
        val isBuyProductsEnabled: Boolean,
        val isBookingPersonalTrainingsEnabled: Boolean,
        val isBookFacilityEnabled: Boolean,
        val companyItems: List<CompanyItem>,
        val upcomingClasses: List<FullClassesDetails>,
        val goalProgressData: GoalProgressData?,
        val selectedRemoteAccountName: String?,
        val selectedRemoteAccountLogoUrl: String?,
        val ratingItem: RatingItem?,
        val homeClubInfo: HomeClubInfo?,
        val areGoalsEnabled: Boolean,
        val newPushNotificationsCount: Int,
        val isPerfectScoreEnabled: Boolean,
        val perfectScoreQuestionsCount: Int,
        val isBookForFamilyEnabled: Boolean,
        val perfectScoreLevelType: String?,
        val bookedTrainings: List<BookedPersonalTraining>
    )

    /**
     * id is the remote account's, the one ChooseCompany selects.
     */
    data class CompanyItem(val id: Long, val companyName: String?, val companyPhotoUrl: String?, val companyClubs: List<DbClub>)

    /**
     * progress is in percent of the target; targetGoal is the target as shown.
     */
    data class GoalProgressData(val progress: Int, val goalName: String, val targetGoal: String)

    /**
     * The tags of the visits waiting for a rating, with the date and club of the latest one.
     */
    data class RatingItem(val tags: List<ClassesTag>, val date: Instant?, val clubName: String?)
}
