/*
 * Calls Requester's static methods directly against the replacement server and checks the parsed
 * model for three requests: a category with its subcategories and products, a filter request and a
 * search. The expected ids and counts come from the server's fixed data, and the array checks also
 * fix their order. ids turns a product array into its ids in the same order, so a whole list can
 * be checked with one assertArrayEquals.
 */
package ru.jalbetor.catalog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import ru.jalbetor.catalog.model.Category;
import ru.jalbetor.catalog.model.Filter;
import ru.jalbetor.catalog.model.FilterAnswer;
import ru.jalbetor.catalog.model.FilterGroup;
import ru.jalbetor.catalog.model.Product;
import ru.jalbetor.catalog.model.Value;
import ru.jalbetor.catalog.server.ApiException;
import ru.jalbetor.catalog.server.Requester;
import ru.jalbetor.catalog.utils.ActiveFilters;
import ru.jalbetor.catalog.utils.SearchContainer;
import ru.jalbetor.catalog.utils.Utils;

/**
 * The app's own Requester against the replacement backend in stubs/server, started on a free port
 * and reached through the host fields the server-settings screen sets.
 */
public class RequesterServerTest extends AppTest {

    @Test
    public void categoryComesWithSubcategoriesAndProducts() throws Exception {
        // The second argument is null in every call here; category 2 has exactly two subcategories
        // in the server data.
        Category mobile = Requester.getCategoryById(2, null);
        assertEquals(2, mobile.subCategories.length);

        Category phones = Requester.getCategoryById(21, null);
        // The expected order is the server's, 201, 202, 204, 203, so the list is not sorted by id.
        assertArrayEquals(new long[]{201, 202, 204, 203}, ids(phones.products));
        // S9 and its white variant share one colour group, so the list shows S9 once.
        assertEquals(2, phones.products[1].colors.length);
        assertEquals(3, Utils.getClearProducts(phones.products).length);
    }

    @Test(expected = ApiException.class)
    public void unknownCategoryFails() throws Exception {
        // Id 0 is not a category on the server, so the request ends in ApiException rather than
        // returning a Category.
        Requester.getCategoryById(0, null);
    }

    @Test
    public void filterNarrowsTheCategoryProducts() throws Exception {
        FilterAnswer all = Requester.getFilterAnswer(21, null);
        ActiveFilters active = new ActiveFilters();
        // Builds one selection from the full filter answer: every multi-value filter gets its
        // third value and every binary filter gets its first.
        for (FilterGroup group : all.filterGroups) {
            for (Filter filter : group.filters) {
                if (filter.isMulti()) active.putFilter(filter, new Value[]{filter.values[2]}); // 512 ГБ
                if (filter.isBinary()) active.putFilter(filter, new Value[]{filter.values[0]}); // NFC: Да
            }
        }

        // Only product 202 matches both choices together.
        FilterAnswer answer = Requester.filter(21, active);

        assertArrayEquals(new long[]{202}, ids(answer.products));
        // The answer's filters come back with isActive set for each value, which shows whether
        // that value would still find products under the current selection.
        Filter memory = answer.filterGroups[0].filters[0];
        assertFalse(memory.values[0].isActive); // 128 ГБ finds nothing with NFC
    }

    @Test
    public void searchGroupsProductsWithTheirCategory() throws Exception {
        // The answer splits into three lists, products, categories and articles, each checked by
        // count or ids below.
        SearchContainer result = Requester.getSearchResult("телевизор");

        assertArrayEquals(new long[]{101, 102, 103}, ids(result.products));
        // The first found product carries its category object, here the one with id 1.
        assertEquals(1, result.products[0].category.id);
        assertEquals(1, result.categories.length);
        assertEquals(1, result.articles.length);
    }

    private static long[] ids(Product[] products) {
        // Copies ids in array order; an empty product array gives an empty id array.
        long[] ids = new long[products.length];
        for (int i = 0; i < ids.length; i++) ids[i] = products[i].id;
        return ids;
    }
}
