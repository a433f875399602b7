/*
 * Gson deserializer base that checks a response's "status" field before a subclass reads the JSON.
 * The three-argument deserialize passes "ok" responses to the abstract two-argument deserialize. A
 * "failed" status throws ApiException carrying the error_description element, and any other or
 * missing status throws a bare ApiException.
 */
package ru.jalbetor.catalog.utils

import android.util.Log
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import org.json.JSONException
import ru.jalbetor.catalog.server.ApiException

/**
 * Базовый класс для кастомной десериализация с проверкой значения поля status
 *
 * @param T класс инициализируемый парсером
 */
abstract class BaseDeserializer<T> : JsonDeserializer<T> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): T {
        val status: String? = json?.asJsonObject?.get(STATUS)?.asString
        if (OK == status) {
            return deserialize(json, typeOfT)
        }

        // A null json or absent status gives null here, which also takes the bare ApiException
        // path.
        val statusFail: String? = json?.asJsonObject?.get(STATUS)?.asString
        if (FAILED != statusFail) {
            throw ApiException()
        }

        val errorDescription = json?.asJsonObject?.get(ERROR_DESCRIPTION)
        Log.d(javaClass.simpleName, "errorDescription $errorDescription")
        // A missing error_description still gives a message, since toString on null yields the
        // text "null".
        throw ApiException(errorDescription.toString())
    }

    @Throws(JSONException::class)
    abstract fun deserialize(json: JsonElement?, typeOfT: Type?): T

    companion object {
        const val STATUS = "status"
        const val OK = "ok"
        const val FAILED = "failed"
        const val ERROR_DESCRIPTION = "error_description"
    }
}
