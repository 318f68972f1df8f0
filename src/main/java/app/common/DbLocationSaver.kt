/*
 * Buffers device locations in preferences and then moves them to the database in batches.
 * saveLocation converts each Location into a LocationLog and appends it to the list held by
 * PreferenceStore. On the 500th entry it empties that list and hands the batch to
 * saveLocationsToDatabase. That method, on a background coroutine, deletes every stored row and
 * then inserts the batch, so the table ends up holding the latest flushed batch.
 */
package app.common

import android.location.Location

import app.database.LocationLogDao

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import kz.valtavan.aparupassenger.database.ValtavanDataBase
import kz.valtavan.aparupassenger.model.database.LocationLog
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication
import kz.valtavan.aparupassenger.utils.PassengerUtils

class DbLocationSaver {
    private val context = ValtavanApplication.getContext()
    private val session = PreferenceStore(context)
    private val database = ValtavanDataBase.getInstance()
    private val locationDao: LocationLogDao = database.locationLogDao()
    /**
     * SupervisorJob keeps one failed flush from cancelling the scope for later launches, and with
     * no dispatcher given, launches run on Dispatchers.Default.
     */
    private var scope = CoroutineScope(SupervisorJob())

    private fun toLocationLog(
        location: Location,
    ): LocationLog {
        val locationLog = LocationLog().apply {
            latitude = location.latitude
            longitude = location.longitude
            altitude = location.altitude
            // The time is stored as a formatted string in the given pattern rather than as epoch
            // milliseconds.
            time = PassengerUtils.companion.formatTimeWithPattern("yyyy-MM-dd HH:mm:ss", location.time)
            provider = location.provider
            accuracy = location.accuracy
            speed = location.speed
            bearing = location.bearing
        }
        return locationLog
    }

    fun saveLocation(location: Location?) {
        // A null location still appends an empty LocationLog, so it counts toward the 500
        // threshold.
        val newLog = if (location != null) toLocationLog(location) else LocationLog()
        val currentLocations = session.lastGpsLocations
        val updatedLocations = currentLocations.toMutableList()
        updatedLocations.add(newLog)
        session.lastGpsLocations = ArrayList(updatedLocations)
        // Flush the buffered locations to the database once 500 have accumulated
        if (updatedLocations.size >= 500) {
            // The buffer is cleared before the asynchronous write starts, so until the coroutine
            // finishes the batch exists only in memory.
            session.lastGpsLocations = ArrayList()
            saveLocationsToDatabase(updatedLocations)
        }
    }

    private fun saveLocationsToDatabase(locations: List<LocationLog>) {
        scope.launch {
            // Existing rows are deleted one by one by id before the new batch is inserted, which
            // replaces the table contents.
            locationDao.getAll().forEach { locationDao.deleteById(it.id) }

            locations.forEach { locationDao.insert(it) }
        }
    }
}
