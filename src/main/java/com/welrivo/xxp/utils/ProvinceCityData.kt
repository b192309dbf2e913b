/*
 * Reads the whole asset into a string and parses it with Gson on the calling thread.
 */
package com.welrivo.xxp.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** Province → its cities, in file order, from the app's asset province_city.json. */
fun loadProvinceCityData(context: Context): Map<String, List<String>> {
    val json = context.assets.open("province_city.json").bufferedReader().use { it.readText() }
    // LinkedHashMap keeps the JSON key order; a missing asset or malformed JSON throws to the
    // caller.
    return Gson().fromJson(json, object : TypeToken<LinkedHashMap<String, List<String>>>() {}.type)
}
