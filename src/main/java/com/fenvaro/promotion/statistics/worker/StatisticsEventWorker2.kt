/*
 * Uploads locally stored statistics events and deletes them from the database once the server
 * accepts them. doWork reads the pending batches and the records grouped by key, then sends one of
 * two requests: a JSON map of per-key counts when there are several groups, or a single key with
 * its count when there is one. The first pending batch only supplies the user id, and the app_name
 * input is required. Records are deleted only after an HTTP success whose head code is 200, so a
 * failed or thrown call leaves them stored.
 */
package com.fenvaro.promotion.statistics.worker

import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import androidx.work.Worker
import api.ApiManager
import com.fenvaro.promotion.statistics.db.EventBatch
import com.fenvaro.promotion.statistics.db.EventRecord
import com.fenvaro.promotion.statistics.db.StatisticsDatabase
import com.fenvaro.promotion.statistics.po.EventResult
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import util.AppUtils

class StatisticsEventWorker2(
    private val context: Context,
    private val workerParameters: WorkerParameters
) :
    Worker(context, workerParameters) {
    /**
     * Opened on first access, so constructing the worker does not touch the database.
     */
    private val databaseLazy = lazy {
        StatisticsDatabase.getInstance(context)
    }

    private val database: StatisticsDatabase
        get() = databaseLazy.value

    override fun doWork(): Result {
        Log.d("StatisticsEventWorker1", "doWork: $id")
        //查询本地数据库是否有需要统计的数据
        val eventBatchList: List<EventBatch> = database.eventDao().getPendingBatches()
        // No batch means there is no user id to send; retry has WorkManager schedule this work
        // again later.
        if (eventBatchList.isEmpty()) {
            // 没有需要统计的数据，返回重试
            return Result.retry()
        }
        // Only the first batch is used, and only for its userId.
        val eventBatch = eventBatchList[0]
        val pendingEvents: Map<String, List<EventRecord>> = database.eventDao().getGroupedRecords()
        // Nothing grouped means nothing to upload, so the run counts as done.
        if (pendingEvents.isEmpty()) {
            return Result.success()
        }
        val appName = workerParameters.inputData.getString(
            "app_name"
        )
        if (appName == null || TextUtils.isEmpty(appName)) {
            // 没有应用名称，返回重试
            return Result.retry()
        }
        val versionName = AppUtils.getVersionName(context)

        val headers: MutableMap<String, String> =
            HashMap()
        headers["Content-Type"] = "application/x-www-form-urlencoded"
        headers["Accept"] = "application/json"

        val params: MutableMap<String, String> = HashMap()
        // Several keys go out in one request; a single key uses the single-event endpoint with its
        // own fields.
        if (pendingEvents.size > 1) {
            try {
                val resultMap = mutableMapOf<String, Int>()
                // Builds key-to-count pairs and skips empty groups, e.g. open with 3 records and
                // click with 2 gives the JSON {"open":3,"click":2}.
                pendingEvents.forEach { (k, v) ->
                    if (v.isEmpty()) {
                        return@forEach
                    }
                    resultMap[k] = v.size
                }
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val adapter: JsonAdapter<Map<*, *>> = moshi.adapter(Map::class.java)
                val json = adapter.toJson(resultMap)
                params["uu"] = eventBatch.userId
                params["ii"] = appName
                params["app_ver"] = versionName
                params["data"] = json
                val execute =
                    ApiManager.getInstance(context).statisticsEventList(headers, params)
                        .execute()
                if (!execute.isSuccessful) {
                    return Result.failure()
                }
                val eventResult = execute.body() ?: return Result.failure()
                if (eventResult.head.code != 200) {
                    return Result.failure()
                }
                // Every group is deleted here, including empty ones that were left out of the
                // JSON.
                pendingEvents.forEach {
                    database.eventDao().delete(it.value)
                }
                return Result.success()
            } catch (e: Exception) {
                e.printStackTrace()
                return Result.failure()
            }
        } else {
            var eventName = ""
            var eventList: List<EventRecord> = emptyList()
            // The map holds exactly one entry here, so this loop just copies it out.
            pendingEvents.forEach { (s, list) ->
                eventName = s
                eventList = list
            }
            if (eventList.isEmpty()) {
                return Result.success()
            }
            try {
                // The record's own user id wins; the batch user id is the fallback when it is
                // empty.
                val userId = if(TextUtils.isEmpty(eventList[0].userId)) eventBatch.userId else eventList[0].userId
                params["uu"] = userId
                params["evn"] = eventName
                params["ii"] = appName
                params["app_ver"] = versionName
                // Only the record count is sent, e.g. five stored records send 5.
                params["val"] = eventList.size.toString()

                val execute = ApiManager.getInstance(context).statisticsEvent(headers, params)
                    .execute()
                if(!execute.isSuccessful){
                    return Result.failure()
                }
                val eventResult = execute.body()?:return Result.failure()
                if(eventResult.head.code != 200){
                    return Result.failure()
                }
                database.eventDao().delete(eventList)
                return Result.success()
            } catch (e: Exception) {
                e.printStackTrace()
                return Result.failure()
            }
        }
    }

}
