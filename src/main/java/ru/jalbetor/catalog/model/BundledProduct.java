/*
 * A Product variant stored in its own table. It is built the same way as a Product and adds the
 * schema for bundle rows.
 */
package ru.jalbetor.catalog.model;

import org.json.JSONObject;

import ru.jalbetor.catalog.database.Table;

public class BundledProduct extends Product {

    public static final String TABLE_NAME = "bundled_product";

    /**
     * All parsing is delegated to the Product JSON constructor with the same server position.
     */
    public BundledProduct(JSONObject o, int server_position) {
        super(o, server_position);
    }

    public static String getDropSql() {
        return new Table(TABLE_NAME).dropSql();
    }

    public static String getCreateSql() {
        // row_id is the autoincrement primary key while _id is only NOT NULL. The same product id
        // can therefore occupy several rows, for example under different parent_product_id values.
        // Bundle-specific columns include selected_product_id, required, bundled_price and
        // is_in_cart.
        return new Table(TABLE_NAME).withIntegerColumn("row_id").setPrimaryKey().setAutoincrement().withIntegerColumn("_id").setNotNull().withTextColumn("model_code").withTextColumn("model_name").withTextColumn("display_name").withTextColumn("description").withTextColumn("key_words").withRealColumn("rating").withTextColumn("main_image").withIntegerColumn("main_category_id").withTextColumn("main_category_name").withTextColumn("spec_image").withIntegerColumn("is_new").withIntegerColumn("is_promotion").withIntegerColumn("is_order").withIntegerColumn("is_pre_order")
                .withTextColumn("colors").withIntegerColumn("server_position").withTextColumn("price").withTextColumn("pricePartner").withTextColumn("usp").withIntegerColumn("selected_product_id").withIntegerColumn("required").withIntegerColumn("parent_product_id").withRealColumn("bundled_price").withIntegerColumn("is_in_cart").withTextColumn("url").createSql();
    }

}
