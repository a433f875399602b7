/*
 * Turns the "product" object of an accepted response into a Product by reparsing its Gson text as
 * an org.json JSONObject.
 */
package ru.jalbetor.catalog.utils

import com.google.gson.JsonElement
import java.lang.reflect.Type
import org.json.JSONException
import org.json.JSONObject
import ru.jalbetor.catalog.model.Product

/**
 * Кастомная десериализация для сущности продукт
 */
class ProductDeserializer : BaseDeserializer<Product>() {
    @Throws(JSONException::class)
    override fun deserialize(json: JsonElement?, typeOfT: Type?): Product {
        val product = json?.asJsonObject?.get("product")

        // A missing "product" key gives the text "null", which JSONObject rejects with
        // JSONException.
        return Product(JSONObject(product.toString()), 0)
    }
}
