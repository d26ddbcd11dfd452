/*
 * Stores a session token in a preferences DataStore and mirrors it in a volatile field for
 * synchronous reads. load copies the stored token into memory; save and clear change memory first,
 * then the store.
 */
package `in`.galvivex.earn.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

private val Context.store by preferencesDataStore(name = "earn_session")
private val TOKEN = stringPreferencesKey("token")

class Session(private val context: Context) {
    /**
     * The session token, if any, mirrored in memory so it can be read
     * synchronously.
     */
    @Volatile
    var token: String? = null
        private set

    // Follows the store, not the field, emitting null while no token is saved.
    val tokenFlow: Flow<String?> = context.store.data.map { it[TOKEN] }

    /** Loads the persisted token into memory. */
    suspend fun load(): String? {
        val t = context.store.data.first()[TOKEN]
        token = t
        return t
    }

    suspend fun save(value: String) {
        // Until the edit finishes, token can hold a value not yet persisted.
        token = value
        context.store.edit { it[TOKEN] = value }
    }

    suspend fun clear() {
        token = null
        context.store.edit { it.remove(TOKEN) }
    }
}
