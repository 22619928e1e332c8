/*
 * Declares the Room database that holds the events and configs tables and hands out one shared
 * instance, built on the first request. getInstance reads the volatile field without a lock and,
 * only when it is null, checks again inside a synchronized block, so that concurrent first callers
 * build at most one database. A failed build leaves the field null, so the next call tries again,
 * and callers must handle a null result.
 */
package cloud.garrinia.analytics.data.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import cloud.garrinia.analytics.data.room.dao.ConfigsDao
import cloud.garrinia.analytics.data.room.dao.EventInfoDao
import app.model.Config
import app.model.EventRecord

@Database(entities = [EventRecord::class, Config::class], version = 2, exportSchema = true)
abstract class AnalyticsDB : RoomDatabase() {
    abstract fun eventInfoDao(): EventInfoDao
    abstract fun configsDao(): ConfigsDao


    companion object {
        /**
         * Volatile so that a thread taking the unlocked path sees an instance that another thread
         * has fully published.
         */
        @Volatile
        private  var instance: AnalyticsDB? = null;

        /**
         * Builds the database instance when it doesn't exist
         *
         * @param context application Context
         * @return application database, or null if it could not be built
         */
        private fun buildDatabase(context: Context):AnalyticsDB? {
            // Any exception from the builder becomes a null result. Write-ahead logging lets reads
            // go on while a write is in progress.
            try{
                return   Room.databaseBuilder(
                    context,
                    AnalyticsDB::class.java, "nex_analytics_db"
                )
                    .setJournalMode(RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING)
                    .build()

            } catch (e:Exception){
                return null
            }
        }

        /**
         * Get application database instance
         *
         * @param context application Context
         * @return application database
         */
        fun getInstance(context: Context):AnalyticsDB? {

            var db = instance
            if(db == null) {
                return synchronized(this) {
                    // The second read under the lock stops two threads that both saw null from
                    // each building a database.
                    db =  instance

                    if ( db == null) {
                        db = buildDatabase(context)
                        instance = db
                    }
                    db
                }
            } else {
                return db
            }
        }
    }
}
