/*
 * Shared SQL for ClassesDetails rows, plus a DAO whose methods add a start-date window and an
 * optional filter. The base query computes flags from spot counts: 0 free and 0 standby is full, 1
 * to 3 free is last spots, and 0 free with standby left is standby only. isFavourite comes from a
 * favourite row for the class tag, and signedUp from a non-canceled booking.
 */
package com.talsatro.perfectgym.db.dao

import androidx.room.Dao
import androidx.room.Query
import com.talsatro.perfectgym.data.ClassesDetails
import io.reactivex.Maybe
import org.threeten.bp.Instant

/**
 * The columns of ClassesDetails for every class not deleted; callers add " AND …" conditions.
 */
const val CLASSES_DETAILS_QUERY = """
    SELECT c.id AS id, c.name AS name, c.startDate AS startDate, c.endDate AS endDate, c.clubId AS clubId,
        club.name AS clubName, club.zone AS clubZone, c.trainerId AS trainerId, t.name AS trainerName,
        t.photoUrl AS trainerPhotoUrl, f.classesTypeId IS NOT NULL AS isFavourite,
        c.freeSpots = 0 AND c.standbySpots = 0 AS isFull, c.freeSpots BETWEEN 1 AND 3 AS haveLastSpots,
        c.freeSpots = 0 AND c.standbySpots > 0 AS haveOnlyStandbySpots,
        c.isStreamingAvailable AS isStreamingAvailable, c.isReservationRequired AS isReservationRequired,
        b.id IS NOT NULL AS signedUp, IFNULL(b.isOnReserveList, 0) AS isOnReserveList,
        b.standbyPosition AS standbyPosition
    FROM DbClasses c
    LEFT JOIN DbClub club ON club.id = c.clubId
    LEFT JOIN DbTrainer t ON t.id = c.trainerId
    LEFT JOIN DbFavouriteClassType f ON f.classesTypeId = c.tagId
    LEFT JOIN DbClassBooking b ON b.classesId = c.id AND b.isCanceled = 0
    WHERE c.isDeleted = 0"""

/**
 * BETWEEN includes both ends, so with from 10:00 and to 12:00 a class starting at 12:00 is
 * included.
 */
private const val IN_WINDOW = "$CLASSES_DETAILS_QUERY AND c.startDate BETWEEN :from AND :to"

@Dao
interface DbClassesDao {
    /**
     * An empty id list matches nothing.
     */
    @Query("$IN_WINDOW AND c.id IN (:classesIds) ORDER BY c.startDate")
    fun load(from: Instant, to: Instant, classesIds: List<Long>): Maybe<List<ClassesDetails>>

    @Query("$IN_WINDOW ORDER BY c.startDate")
    fun load(from: Instant, to: Instant): Maybe<List<ClassesDetails>>

    /**
     * Both the tag and the club must match.
     */
    @Query("$IN_WINDOW AND c.tagId = :tagId AND c.clubId = :clubId ORDER BY c.startDate")
    fun load(from: Instant, to: Instant, tagId: Long, clubId: Long): Maybe<List<ClassesDetails>>

    @Query("$IN_WINDOW AND c.clubId IN (:clubsIds) ORDER BY c.startDate")
    fun loadFromClubs(from: Instant, to: Instant, clubsIds: List<Long>): Maybe<List<ClassesDetails>>
}
