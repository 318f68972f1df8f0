/*
 * Builds tax log entries for an order, optionally stamped with a location fix, and buffers them in
 * PreferenceStore until enough accumulate to flush to the database. saveLog calls createLog,
 * appends the result to the stored list, and at the threshold empties the stored list and hands
 * the batch to saveLogsOnDatabase. The database write runs on this instance's own coroutine scope,
 * so saveLog returns before rows are written.
 */
package app.common

import android.content.Context
import app.database.TaxLogDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kz.valtavan.aparupassenger.database.ValtavanDataBase
import kz.valtavan.aparupassenger.model.database.TaxLog
import kz.valtavan.aparupassenger.model.quanetroDatabae.EstimatedLocation
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication

class TaxLogSaver {
    private val context: Context = ValtavanApplication.getContext()
    private val prefs = PreferenceStore(context)
    private val database: ValtavanDataBase = ValtavanDataBase.get()
    private val taxLogDao: TaxLogDao = database.taxLogDao()
    private var scope = CoroutineScope(SupervisorJob())

    fun createLog(orderId: Int, detail: String, location: EstimatedLocation?): TaxLog {
        val taxLog = TaxLog()
        taxLog.orderId = orderId
        taxLog.detail = detail


        // Without a location, the coordinate, time, provider and accuracy fields keep whatever
        // defaults TaxLog gives them.
        if (location != null) {

            taxLog.latitude = location.latitude()
            taxLog.longitude = location.longitude()
            taxLog.loc_time = location.time("yyyy-MM-dd HH:mm:ss")
            taxLog.provider = location.provider()
            taxLog.accuracy = location.accuracy()
        }

        return taxLog
    }

    fun saveLog(orderId: Int, detail: String, location: EstimatedLocation?) {
        val taxLog = createLog(orderId, detail, location)
        // The buffer lives in PreferenceStore, so each call reads it, appends one entry and writes
        // the whole list back.
        val lastLogs = prefs.lastTaxLogs.toMutableList()
        lastLogs.add(taxLog)
        prefs.lastTaxLogs = ArrayList(lastLogs)

        // Once 300 logs are buffered, clear the buffer and persist them to the database
        if (lastLogs.size >= 300) {
            prefs.lastTaxLogs = ArrayList()
            saveLogsOnDatabase(lastLogs)
        }
    }

    private fun saveLogsOnDatabase(lastLogs: List<TaxLog>) {
        // Existing rows are deleted one by one before the batch is inserted, so after a flush the
        // table holds only the batch just passed in.
        scope.launch {
            val all = taxLogDao.getAll()
            for (i in all.indices) {
                val taxLog = all[i]
                taxLogDao.deleteById(taxLog.id)
            }

            for (taxLog in lastLogs) {
                taxLogDao.insert(taxLog)
            }
        }
    }
}
