/*
 * Tests the model classes' JSON parsing and the local Database's storage and offline filtering,
 * with no server involved. CATEGORY_JSON, built with the product helper, holds one category with
 * three products, each carrying memory and screen specifications. One test parses it and reads the
 * resulting fields, while the other two save it to the Database first and then query favourites,
 * the compare list, or filtered products.
 */
package ru.jalbetor.catalog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.model.Category;
import ru.jalbetor.catalog.model.Filter;
import ru.jalbetor.catalog.model.Product;
import ru.jalbetor.catalog.model.Value;

/**
 * The local database and the client's JSON parsing, without a server.
 */
public class DataLayerTest extends AppTest {

    /** A category reply of "category?id=21" with full products, the way the server sends them. */
    private static final String CATEGORY_JSON = "{id:21, parent_id:2, title:'Смартфоны', code:'phones', allow_filters:true,"
            + " products:[" + product(201, "128 ГБ", "6.1") + "," + product(202, "128 ГБ, 256 ГБ", "6.7") + ","
            + product(203, "256 ГБ", "6.1") + "]}";

    /**
     * Keys are unquoted and strings single-quoted, which the org.json parser accepts; every
     * product lists category_ids 21 then 2 while its main_category_id is 2.
     */
    private static String product(long id, String memory, String screen) {
        return "{id:" + id + ", model_code:'SM-" + id + "', display_name:'Смартфон " + id + "', category_ids:['21','2'],"
                + " main_category_id:2, price:'59990.00', in_stock:true,"
                + " specifications:[{title:'Основные', values:[{title:'Встроенная память', description:'" + memory + "'},"
                + " {title:'Диагональ, дюймы', description:'" + screen + "'}]}]}";
    }

    @Test
    public void categoryAndProductAreParsedFromServerJson() throws Exception {
        Category category = new Category(new JSONObject(CATEGORY_JSON), 0);

        assertEquals(21, category.id);
        assertEquals(2, category.parentId);
        assertTrue(category.allowFilter);
        Product product = category.products[1];
        assertEquals(202, product.id);
        // The first of category_ids wins over main_category_id; the price loses its kopecks.
        assertEquals(21, product.mainCategoryId);
        assertEquals("59990", product.price);
        // Category lists keep products short: their specifications are dropped.
        assertTrue(product.isShort());
    }

    @Test
    public void favouriteAndComparedProductsAreStoredAndListed() throws Exception {
        new Category(new JSONObject(CATEGORY_JSON), 0, false).saveToDb(null, null);
        Database db = Database.getInst();

        db.addToFavourite(202, 21);
        db.setCompare(21, 203);
        // Added twice on purpose, so the test can check that a duplicate is stored only once.
        db.setCompare(21, 203);

        assertTrue(java.util.Arrays.stream(ids(db.getFavourites())).anyMatch(id -> id == 202));
        // One compare list for all categories; a repeated add is listed once.
        assertEquals(1, java.util.Collections.frequency(db.getCompareProducts(1), 203L));
    }

    @Test
    public void offlineFilterKeepsOnlyMatchingProducts() throws Exception {
        new Category(new JSONObject(CATEGORY_JSON), 0, false).saveToDb(null, null);
        Filter memory = new Filter(new JSONObject("{id:31, name:'Встроенная память', type:'multi', group:'Память',"
                + " values:[{id:'1', name:'128 ГБ'}, {id:'2', name:'256 ГБ'}]}"), 21);
        Filter screen = new Filter(new JSONObject("{id:32, name:'Диагональ, дюймы', type:'range', group:'Экран',"
                + " min_range_value:6.1, max_range_value:6.7}"), 21);
        // Memory 256 GB and a diagonal from 6.5 to 7: product 201 (128 GB) fails on memory, 203
        // (256 GB, 6.1) fails on screen, and 202 (128 and 256 GB, 6.7) passes both.
        Map<Filter, Value[]> chosen = new HashMap<>();
        chosen.put(memory, new Value[]{memory.values[1]});
        chosen.put(screen, new Value[]{new Value(32, new JSONObject("{id:0, name:'6.5'}")),
                new Value(32, new JSONObject("{id:1, name:'7'}"))});

        Product[] products = Database.getInst().filterProducts(21, chosen).products;

        assertArrayEquals(new long[]{202}, ids(products));
    }

    /**
     * Turns products into their ids, in order, so the tests can compare plain arrays.
     */
    private static long[] ids(Product[] products) {
        long[] ids = new long[products.length];
        for (int i = 0; i < products.length; i++) {
            ids[i] = products[i].id;
        }
        return ids;
    }
}
