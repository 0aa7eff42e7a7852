/*
 * Declares a Room database holding the Call entity and exposing CallDao through callDao.
 * getDatabase lazily builds one shared instance named call_database and returns it on later calls.
 */
package com.zentenix.notchscreenviex.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import callhistory.CallDao
import com.zentenix.notchscreenviex.modelcall.Call

@Database(entities = [Call::class], version = 1)
abstract class CallDatabase : RoomDatabase() {
    abstract val callDao: CallDao

    companion object {
        @Volatile
        private var instance: CallDatabase? = null

        fun getDatabase(context: Context): CallDatabase {
            // Double-checked locking: @Volatile makes the write visible to other threads, and the
            // second null check stops two threads from both building. The application context is
            // used so the database does not hold on to the caller's context.
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    CallDatabase::class.java,
                    "call_database"
                ).build().also { instance = it }
            }
        }
    }
}
