/*
 * Robolectric tests that inflate catalog list rows and widgets inside a plain Activity and check
 * the text and state they end up showing. Each test builds its model objects from inline JSON
 * literals, so every expected string can be traced back to a value in those literals. The filter
 * test drives a FiltersAdapter through a Listener whose only working members return a prepared
 * ActiveFilters and a fixed category id, so the rows can be checked against the selections put
 * there beforehand. The seek bar and plural tests call their classes directly, with numbers chosen
 * to hit rounding, clamping and each Russian plural form.
 */
package ru.jalbetor.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.jalbetor.catalog.listitems.FiltersAdapter;
import ru.jalbetor.catalog.listitems.ShowListItemCardDouble;
import ru.jalbetor.catalog.model.Filter;
import ru.jalbetor.catalog.model.FilterGroup;
import ru.jalbetor.catalog.model.FilterItem;
import ru.jalbetor.catalog.model.Product;
import ru.jalbetor.catalog.model.Value;
import ru.jalbetor.catalog.utils.ActiveFilters;
import ru.jalbetor.catalog.utils.Plurals;
import ru.jalbetor.catalog.wigets.RangeSeekBar;

/**
 * List rows inflated from their layouts and filled from model objects, and the rules of the
 * widgets behind them.
 */
public class ViewsTest extends AppTest {

    /**
     * setup() takes the activity through create, start and resume. JUnit 4 makes a new test
     * instance for each test method, so every test gets its own activity and inflater.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final LayoutInflater inflater = LayoutInflater.from(activity);

    @Test
    public void productRowOfACategoryShowsTheProduct() throws Exception {
        // The usp array deliberately holds an empty string between two real entries, and the price
        // carries a ".00" fraction. The assertions below expect both to be cleaned up in the row.
        Product product = new Product(new JSONObject("{id:101, model_code:'TV-Q1-55', model_name:'Q1 55',"
                + " display_name:'Телевизор Q1 55', price:'69990.00', in_stock:true, usp:['4K', '', 'Голосовое управление'],"
                + " productColors:[{product_id:101, color:'#263238', gallery:[]}]}"), 0);
        // One card in a row: the list layout, as FragmentCategory builds it on a phone.
        View row = new ShowListItemCardDouble(false, true, false, null, false, false, 0L, product)
                .getView(inflater, null, new FrameLayout(activity));

        // The expectations follow the JSON: display_name goes to the title, and model_name (not
        // model_code) goes to the model_code view. The price "69990.00" is shown without its
        // fraction, and the empty usp entry is skipped, leaving two bullet lines.
        assertEquals("Телевизор Q1 55", text(row, R.id.title));
        assertEquals("Q1 55", text(row, R.id.model_code));
        assertEquals("69990", text(row, R.id.price));
        assertEquals("• 4K\n• Голосовое управление", text(row, R.id.view_specs));
        assertEquals("Купить", text(row, R.id.blue_button));
        assertEquals(View.GONE, row.findViewById(R.id.favorite).getVisibility());
    }

    @Test
    public void filterListShowsGroupsSelectedValuesAndRanges() throws Exception {
        Filter colour = new Filter(new JSONObject("{id:12, name:'Цвет', type:'multi', isActive:true,"
                + " values:[{id:'1', name:'Чёрный'}, {id:'2', name:'Белый'}]}"), 2);
        Filter size = new Filter(new JSONObject("{id:11, name:'Диагональ', type:'range', isActive:true,"
                + " min_range_value:32, max_range_value:85}"), 2);
        final ActiveFilters active = new ActiveFilters();
        // Both of the colour's values are selected, which is why the colour row is expected to
        // read "Чёрный, Белый".
        active.putFilter(colour, colour.values);
        // The two values' names carry the numbers 43 and 65, which the range row's seek bar is
        // expected to show as its selected minimum and maximum.
        active.putFilter(size, new Value[]{value("0", "43"), value("1", "65")});

        FiltersAdapter adapter = new FiltersAdapter(inflater, new ArrayList<>());
        List<FilterItem> items = Arrays.asList(new FilterGroup(2, new JSONObject("{name:'Основные'}")), colour, size);
        adapter.setData(new Listener(active), items, true);
        ListView list = new ListView(activity);

        // Three items go in, but four rows are expected. The extra one is the "Все характеристики"
        // row checked at the last position.
        assertEquals(4, adapter.getCount());
        assertEquals("Основные", text(adapter.getView(0, null, list), R.id.filter_title));
        View colourRow = adapter.getView(1, null, list);
        assertEquals("Цвет", text(colourRow, R.id.filter_title));
        assertEquals("Чёрный, Белый", text(colourRow, R.id.filter_value));
        View rangeRow = adapter.getView(2, null, list);
        assertEquals("Диагональ", text(rangeRow, R.id.range_name));
        RangeSeekBar<?> bar = rangeRow.findViewById(R.id.range_seek_bar);
        assertEquals(43, bar.getSelectedMinValue());
        assertEquals(65, bar.getSelectedMaxValue());
        assertEquals("Все характеристики", text(adapter.getView(3, null, list), R.id.title_view));
    }

    @Test
    public void rangeSeekBarKeepsTheNumberTypeOfItsBounds() {
        RangeSeekBar<Number> bar = new RangeSeekBar<>(activity);
        bar.setRangeValues(1000, 5000);
        // A double set on a whole-number bar comes back rounded, as an Integer.
        bar.setSelectedMinValue(1500.6);
        // 9000 lies above the upper bound of 5000, so the bar is expected to clamp it to 5000.
        bar.setSelectedMaxValue(9000);
        assertEquals(1501, bar.getSelectedMinValue());
        assertEquals(5000, bar.getSelectedMaxValue());
        assertSame(RangeSeekBar.NumberType.INTEGER, bar.getNumberType());
    }

    @Test
    public void pluralsPickTheRussianForm() {
        // Russian plurals depend on the last digits: 1 and 101 end in 1 (but not 11), so they take
        // "товар". 22 ends in 2 and takes "товара". 12 falls in the 11–14 range and takes
        // "товаров".
        assertEquals("Показать 1 товар", Plurals.getQuantityString(activity, 1, R.array.filter_result));
        assertEquals("Показать 22 товара", Plurals.getQuantityString(activity, 22, R.array.filter_result));
        assertEquals("Показать 12 товаров", Plurals.getQuantityString(activity, 12, R.array.filter_result));
        assertEquals("Показать 101 товар", Plurals.getQuantityString(activity, 101, R.array.filter_result));
    }

    private static Value value(String id, String name) throws Exception {
        // The first argument, 11, is the same number as the Диагональ filter's id.
        return new Value(11, new JSONObject().put("id", id).put("name", name));
    }

    private static String text(View root, int id) {
        // The cast assumes the id names a TextView inside root. If the id is absent, findViewById
        // gives null and the getText call throws a NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Every callback is a no-op except two. getActiveFilters hands back the test's selection, and
     * getCategoryId returns 2, the same number passed as the second argument to the test's Filter
     * and FilterGroup constructors.
     */
    private static class Listener implements FiltersAdapter.FilterSettingsListener {
        private final ActiveFilters activeFilters;

        Listener(ActiveFilters activeFilters) {
            this.activeFilters = activeFilters;
        }

        @Override public void startValueFragment(Filter filter, Value[] selectedValues) { }
        @Override public void startRangeValueFragment(Filter filter, Value[] selectedValues) { }
        @Override public ActiveFilters getActiveFilters() { return activeFilters; }
        @Override public void onFiltersChanged() { }
        @Override public void recreateListOfFilterItems() { }
        @Override public long getCategoryId() { return 2; }
    }
}
