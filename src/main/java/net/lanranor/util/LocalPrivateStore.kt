/*
 * Persists one value of a given type as JSON in a private preferences file. The store's name
 * serves as both the file name and the key.
 */
package net.lanranor.util

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.google.gson.Gson
import net.lanranor.AppgradeApplication

class LocalPrivateStore<T>(val name:String, val type:Class<T>) {
    private val sharedPreferences: SharedPreferences = AppgradeApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * Returns null when nothing is stored, when the stored string is empty, or when the JSON
     * cannot be parsed into the type.
     */
    fun restore(): T? {
        if (sharedPreferences.contains(name)) {
            val jsonString = sharedPreferences.getString(name, null)
            if (TextUtils.isEmpty(jsonString)) return null
            return try {
                gson.fromJson(jsonString,type)
            } catch (e:Exception) {
                null
            }
        }

        return null
    }

    fun save(value:T) {
        val jsonStringToSave = gson.toJson(value)
        with(sharedPreferences.edit()) {
            putString(name, jsonStringToSave)
            // apply updates the in-memory values at once and writes to disk asynchronously.
            apply()
        }
    }

    fun clear() {
        with(sharedPreferences.edit()) {
            remove(name)
            apply()
        }
    }
}
