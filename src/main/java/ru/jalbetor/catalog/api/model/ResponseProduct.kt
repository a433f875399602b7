/*
 * Body of the products response: the product itself plus a status string sent alongside it.
 */
package ru.jalbetor.catalog.api.model

import ru.jalbetor.catalog.model.Product

data class ResponseProduct(

    val product: Product,
    val status: String

)
