/*
 * Holds the single Room database for CallModel rows and hands out CallDao through callDao().
 * getDatabase builds it lazily on the first call. Double-checked locking on the volatile INSTANCE
 * gives every caller the same object.
 */
package com.zentenix.notchscreenview.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import callhistory.CallDao
import callhistory.CallModel

@Database(entities = [CallModel::class], version = 1, exportSchema = false)
abstract class CallDatabase : RoomDatabase() {
    abstract fun callDao(): CallDao

    companion object {
        @Volatile
        private var INSTANCE: CallDatabase? = null

        fun getDatabase(context: Context): CallDatabase {
            return INSTANCE ?: synchronized(this) {
                // Checks again inside the lock, so a thread that waited while another built the
                // database returns that instance instead of building a second one.
                INSTANCE?.let { return it }
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    CallDatabase::class.java,
                    "call_database"
                ).build()
                INSTANCE = instance
                instance
            }
        }
    }
}
