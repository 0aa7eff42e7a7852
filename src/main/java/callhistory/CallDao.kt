package callhistory

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.zentenix.notchscreenviex.modelcall.Call
import kotlinx.coroutines.flow.Flow

/**
 * Reads and writes the call_history table of CallDatabase. Newest calls come first (highest c_id).
 */
@Dao
interface CallDao {
    @Insert
    suspend fun insert(call: Call)

    @Query("SELECT * FROM call_history ORDER BY c_id DESC LIMIT 1")
    suspend fun getLastCall(): Call?

    // The latest call, emitted again whenever the table changes.
    @Query("SELECT * FROM call_history ORDER BY c_id DESC LIMIT 1")
    fun callsFlow(): Flow<Call?>

    @Query("SELECT * FROM call_history ORDER BY c_id DESC")
    fun getCallFlow(): Flow<List<Call>>

    // Every call with one number, for the per-contact history screen.
    @Query("SELECT * FROM call_history WHERE c_number = :number ORDER BY c_id DESC")
    fun observeCalls(number: String?): Flow<List<Call>>

    @Query("DELETE FROM call_history WHERE c_id = :id")
    suspend fun deleteById(id: Int?)

    @Query("DELETE FROM call_history WHERE c_number = :number")
    suspend fun deleteByNumber(number: String?)
}
