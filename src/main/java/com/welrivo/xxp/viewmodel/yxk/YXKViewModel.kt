/*
 * Loads a list of schools for one province, caches regions and per-province school lists in
 * SharedPreferences for thirty minutes, and filters the loaded list locally. On creation initLoad
 * fetches the region list, picks a province and loads that province's schools into _schools. Every
 * filter change reruns applyFilters, which derives filteredSchools from _schools. A province
 * change replaces _schools with a new load. "全部" is the no-filter value throughout.
 */
package com.welrivo.xxp.viewmodel.yxk

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.yxk.SchoolListResponse
import com.welrivo.xxp.network.yxk.req.GetSchoolsByRegionReq
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Hilt injects the API client and the application Context; the Context is used only to open
 * SharedPreferences.
 */
@HiltViewModel
class YXKViewModel @Inject constructor(
    private val apiService: ApiService,
    @ApplicationContext private val context: Context
) : ViewModel() {
    private val gson = Gson()
    /**
     * Holds the unfiltered schools of the currently loaded province; filteredSchools and
     * cityOptions are both derived from it.
     */
    private val _schools = MutableStateFlow<List<SchoolListResponse>>(emptyList())
    private val _filteredSchools = MutableStateFlow<List<SchoolListResponse>>(emptyList())
    /**
     * Starts true because init launches a load at once.
     */
    private val _isLoading = MutableStateFlow(true)
    private val _error = MutableStateFlow<String?>(null)
    /**
     * Always begins with "全部"; loadRegions appends the fetched or cached region names.
     */
    private val _provinceOptions = MutableStateFlow<List<String>>(listOf("全部"))

    /**
     * Filter selections are Compose state with private setters, so only the update methods change
     * them, and each one reruns applyFilters.
     */
    var searchQuery by mutableStateOf("")
        private set
    var selectedNature by mutableStateOf("全部")
        private set
    var selectedType by mutableStateOf("全部")
        private set
    var selectedProvince by mutableStateOf(DEFAULT_PROVINCE)
        private set
    var selectedCity by mutableStateOf("全部")
        private set

    val schools: StateFlow<List<SchoolListResponse>> = _schools
    val filteredSchools: StateFlow<List<SchoolListResponse>> = _filteredSchools
    val isLoading: StateFlow<Boolean> = _isLoading
    val error: StateFlow<String?> = _error
    val provinceOptions: StateFlow<List<String>> = _provinceOptions
    /**
     * Recomputed on every read from the second half of parseProvinceCity over the loaded schools.
     * Because _schools holds one province at a time, it lists that province's cities, deduplicated
     * and sorted, after "全部".
     */
    val cityOptions: List<String>
        get() =
            if (selectedProvince == "全部") {
                listOf("全部")
            } else {
                listOf("全部") +
                        _schools.value
                            .map { parseProvinceCity(it.schoolRegion).second }
                            .filter { it.isNotBlank() }
                            .distinct()
                            .sorted()
            }

    init {
        initLoad()
    }

    /**
     * When force is true, both caches are skipped. The list from loadRegions already starts with
     * "全部", so the third branch yields "全部" whenever neither the current nor the default province
     * is listed.
     */
    fun initLoad(force: Boolean = false) {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            try {
                val regions = loadRegions(force)
                val province =
                    when {
                        regions.contains(selectedProvince) -> selectedProvince
                        regions.contains(DEFAULT_PROVINCE) -> DEFAULT_PROVINCE
                        regions.isNotEmpty() -> regions.first()
                        else -> "全部"
                    }
                selectedProvince = province
                // The city is reset because the old city may not exist under the chosen province.
                selectedCity = "全部"
                if (province != "全部") {
                    loadSchoolsByProvince(province, force)
                } else {
                    _schools.value = emptyList()
                    applyFilters()
                }
            } catch (e: BizException) {
                _error.value = e.message ?: "加载院校失败"
                Timber.w(e, "YXK initLoad biz fail")
            } catch (e: Exception) {
                _error.value = "网络错误：请稍后重试"
                Timber.e(e, "YXK initLoad exception")
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Uses the cache only if the stored time is younger than TTL_MS and the JSON is non-blank. A
     * missing time reads as 0, which always counts as expired. For example, data saved at T is
     * reused at T+20 min but refetched at T+31 min.
     */
    private suspend fun loadRegions(force: Boolean): List<String> {
        val sp = sp()
        val now = System.currentTimeMillis()
        if (!force) {
            val ts = sp.getLong(KEY_REGIONS_TIME, 0L)
            val json = sp.getString(KEY_REGIONS_DATA, null)
            if (now - ts < TTL_MS && !json.isNullOrBlank()) {
                val type = object : TypeToken<List<String>>() {}.type
                val regions = (gson.fromJson<List<String>>(json, type) ?: emptyList())
                    .filter { it.isNotBlank() }
                val options = listOf("全部") + regions
                _provinceOptions.value = options
                return options
            }
        }

        // The cache stores the list without "全部" and is stamped with the time taken before the
        // request; apply() writes asynchronously.
        val regions = apiService.getRegions().unwrap().filter { it.isNotBlank() }
        sp.edit()
            .putString(KEY_REGIONS_DATA, gson.toJson(regions))
            .putLong(KEY_REGIONS_TIME, now)
            .apply()
        val options = listOf("全部") + regions
        _provinceOptions.value = options
        return options
    }

    /**
     * Reloads the current province without toggling isLoading. When no province is chosen, it
     * falls back to the full initLoad.
     */
    fun loadSchools(force: Boolean = false) {
        val province = selectedProvince
        if (province.isNotBlank() && province != "全部") {
            viewModelScope.launch {
                loadSchoolsByProvince(province, force)
            }
            return
        }
        initLoad(force)
    }

    private suspend fun loadSchoolsByProvince(
        province: String,
        force: Boolean
    ) {
        val sp = sp()
        // Keys are per province, so returning to a province loaded within the TTL is served from
        // the cache.
        val key = "yxk_schools_$province"
        val tsKey = "yxk_schools_time_$province"
        val now = System.currentTimeMillis()
        // start times the request for the cost figures in the log lines.
        val start = System.currentTimeMillis()

        try {
            if (!force) {
                val ts = sp.getLong(tsKey, 0L)
                val json = sp.getString(key, null)
                if (now - ts < TTL_MS && !json.isNullOrBlank()) {
                    val list = gson.fromJson(json, Array<SchoolListResponse>::class.java).toList()
                    _schools.value = list
                    applyFilters()
                    _error.value = null
                    Timber.d("YXK loadSchoolsByProvince cache hit province=$province size=${list.size}")
                    return
                }
            }

            val response = apiService.getSchoolsByRegion(GetSchoolsByRegionReq(province)).unwrap()
            val cost = System.currentTimeMillis() - start
            Timber.d("YXK getSchoolsByRegion cost=${cost}ms province=$province size=${response.size}")

            // The school cache is stamped after the response arrives.
            sp.edit()
                .putString(key, gson.toJson(response))
                .putLong(tsKey, System.currentTimeMillis())
                .apply()

            _schools.value = response
            applyFilters()
            _error.value = null
        } catch (e: BizException) {
            val cost = System.currentTimeMillis() - start
            Timber.w(
                "YXK getSchoolsByRegion biz fail cost=${cost}ms province=$province code=${e.code} msg=${e.message} trace=${e.traceId}",
            )
            _error.value = e.message ?: "加载院校失败"
        } catch (e: Exception) {
            val cost = System.currentTimeMillis() - start
            Timber.e(e, "YXK getSchoolsByRegion exception cost=${cost}ms province=$province")
            _error.value = "网络错误：请稍后重试"
        }
    }

    fun clearError() {
        _error.value = null
    }

    fun updateSearchQuery(query: String) {
        searchQuery = query
        applyFilters()
    }

    fun updateSelectedNature(nature: String) {
        selectedNature = nature
        applyFilters()
    }

    fun updateSelectedType(type: String) {
        selectedType = type
        applyFilters()
    }

    /**
     * Choosing the current province again does nothing. Choosing "全部" empties the list without a
     * network call. Otherwise the load is wrapped in isLoading, and because the load catches its
     * own errors, finally only clears the flag.
     */
    fun updateSelectedProvince(province: String) {
        if (selectedProvince == province) return
        selectedProvince = province
        selectedCity = "全部"
        if (province == "全部") {
            _schools.value = emptyList()
            applyFilters()
            return
        }
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            try {
                loadSchoolsByProvince(province, force = false)
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun updateSelectedCity(city: String) {
        selectedCity = city
        applyFilters()
    }

    /**
     * A school passes only if all five checks hold. An empty or blank query matches every school,
     * because all() on an empty string is true.
     */
    private fun applyFilters() {
        val query = searchQuery.trim().lowercase()
        _filteredSchools.value =
            _schools.value.filter { school ->
                val name = school.schoolName?.lowercase() ?: ""
                val code = school.schoolCode?.lowercase() ?: ""
                // Every character of the query must appear in the name or the code
                val matchesName = query.all { name.contains(it) || code.contains(it) }

                val matchesNature = selectedNature == "全部" || school.schoolNature == selectedNature
                val matchesType = selectedType == "全部" || school.schoolType == selectedType
                // Province and city are compared against the parsed region, so selections must
                // equal the parsed parts exactly.
                val (province, city) = parseProvinceCity(school.schoolRegion)
                val matchesProvince = selectedProvince == "全部" || province == selectedProvince
                val matchesCity = selectedCity == "全部" || city == selectedCity

                matchesName && matchesNature && matchesType && matchesProvince && matchesCity
            }
    }

    /**
     * Whitespace-separated regions split at the first gap: "A B C" gives ("A", "B C"). A region
     * with neither a separator nor a suffix becomes the province with an empty city.
     */
    private fun parseProvinceCity(region: String?): Pair<String, String> {
        val r = region?.trim().orEmpty()
        if (r.isBlank()) return "" to ""

        val parts = r.split(Regex("\\s+")).filter { it.isNotBlank() }
        if (parts.size >= 2) {
            return parts[0] to parts.drop(1).joinToString(" ")
        }

        // No separator: split after the first province-level suffix
        val m = Regex("^(.*?(省|自治区|特别行政区|市))(.*)$").find(r)
        if (m != null) {
            val province = m.groupValues[1].trim()
            val city = m.groupValues[3].removePrefix("市").trim()
            return province to city
        }

        return r to ""
    }

    /**
     * Opens the shared preferences file on each call rather than holding a reference.
     */
    private fun sp() = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val SP_NAME = "MyAppPrefs"
        private const val KEY_REGIONS_DATA = "yxk_regions_data"
        private const val KEY_REGIONS_TIME = "yxk_regions_time"
        // Thirty minutes, that is 1,800,000 ms, shared by the region and school caches.
        private const val TTL_MS = 30 * 60 * 1000L
        // Preferred on load when the current province is not in the region list.
        private const val DEFAULT_PROVINCE = "广西壮族自治区"
    }
}
