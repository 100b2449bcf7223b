/*
 * Each converter turns a column value to or from a JSON string with one shared Gson instance, so
 * Room can keep lists, maps and domain objects in single text columns. Every pair is symmetric:
 * the write side serializes with Gson, and the read side parses back to the same shape. A null on
 * either side maps straight to null, so nullable columns keep their null. Malformed JSON stored in
 * a column makes the read side throw Gson's JsonSyntaxException when the row is loaded.
 */
package com.valnolio.inthegametv.data.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valnolio.inthegametv.domain.model.ActivityItem
import com.valnolio.inthegametv.domain.model.CampaignCappingItem
import com.valnolio.inthegametv.domain.model.GeoData
import com.valnolio.inthegametv.domain.model.StatisticItem
import com.valnolio.inthegametv.domain.model.VisibleActivities

object DataTypeConverter {

    @JvmStatic
    private val gson = Gson()

    @TypeConverter
    fun stringToListString(data: String?): List<String>? {
        if (data == null) return null
        // The anonymous TypeToken subclass keeps the full generic type List<String> at runtime. A
        // plain class token would lose it to erasure, and Gson could not tell the element type.
        val type = object : TypeToken<List<String>>() {}.type
        return gson.fromJson<List<String>?>(data, type)
    }

    @TypeConverter
    fun listStringToString(items: List<String>?): String? {
        if (items == null) return null
        // For example, listOf("a", "b") is stored as ["a","b"].
        return gson.toJson(items)
    }

    @TypeConverter
    fun stringToLastChannelsTS(data: String?): Map<String, Long>? {
        if (data == null) return null
        // Without this type, Gson would read the numbers as Double. With it, {"ch":5} comes back
        // as a map whose value is the Long 5.
        val type = object : TypeToken<Map<String, Long>>() {}.type
        return gson.fromJson(data, type)
    }

    @TypeConverter
    fun lastChannelsTSToString(items: Map<String, Long>?): String? {
        if (items == null) return null
        return gson.toJson(items)
    }

    @TypeConverter
    fun stringToVisibleActivities(data: String?): VisibleActivities? {
        if (data == null) return null
        // VisibleActivities is not generic, so its class token is enough for Gson to build it by
        // reflection.
        return gson.fromJson(data, VisibleActivities::class.java)
    }

    @TypeConverter
    fun visibleActivitiesToString(visibleActivities: VisibleActivities?): String? {
        if (visibleActivities == null) return null
        return gson.toJson(visibleActivities)
    }

    @TypeConverter
    fun stringToMapStringString(data: String?): Map<String, String>? {
        if (data == null) return null
        val mapType = object : TypeToken<Map<String, String>>() {}.type
        return gson.fromJson(data, mapType)
    }

    @TypeConverter
    fun mapStringStringToString(map: Map<String, String>?): String? {
        if (map == null) return null
        return gson.toJson(map)
    }

    // Activity Items
    @TypeConverter
    fun stringToActivityItems(data: String?): List<ActivityItem>? {
        if (data == null) return null
        val type = object : TypeToken<List<ActivityItem>>() {}.type
        // Gson fills each ActivityItem from its fields by reflection, so renaming a field changes
        // the JSON key. Rows written before the rename then read that field as missing.
        return gson.fromJson<List<ActivityItem>?>(data, type)
    }

    @TypeConverter
    fun activityItemsToString(activityItems: List<ActivityItem>?): String? {
        if (activityItems == null) return null
        return gson.toJson(activityItems)
    }

    @TypeConverter
    fun stringToStatisticItems(data: String?): List<StatisticItem>? {
        if (data == null) return null
        val type = object : TypeToken<List<StatisticItem>>() {}.type
        return gson.fromJson<List<StatisticItem>?>(data, type)
    }

    @TypeConverter
    fun statisticItemsToString(statisticItems: List<StatisticItem>?): String? {
        if (statisticItems == null) return null
        return gson.toJson(statisticItems)
    }

    // Campaign Capping Items
    @TypeConverter
    fun stringToCampaignMappingItems(data: String?): List<CampaignCappingItem>? {
        if (data == null) return null
        val type = object : TypeToken<List<CampaignCappingItem>>() {}.type
        // This reads the same JSON shape that campaignMappingItemsToString writes.
        return gson.fromJson<List<CampaignCappingItem>?>(data, type)
    }

    @TypeConverter
    fun campaignMappingItemsToString(campaignCappingItems: List<CampaignCappingItem>?): String? {
        if (campaignCappingItems == null) return null
        return gson.toJson(campaignCappingItems)
    }

    @TypeConverter
    fun stringToGeoData(data: String?): GeoData? {
        if (data == null) return null
        // A TypeToken of a non-generic class gives the same result as GeoData::class.java.
        val type = object : TypeToken<GeoData>() {}.type
        return gson.fromJson<GeoData>(data, type)
    }

    @TypeConverter
    fun geoDataToString(geoData: GeoData?): String? {
        if (geoData == null) return null
        return gson.toJson(geoData)
    }
}
