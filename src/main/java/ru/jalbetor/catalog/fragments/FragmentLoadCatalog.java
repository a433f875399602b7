/*
 * Lets the user choose which top-level catalog categories to download and submits that choice.
 * doInBackground loads the root category and marks each subcategory as on when it is in the stored
 * download set, or when that set is empty. onResult turns the result into list rows, and onFailure
 * reports the error and renders an empty list. Tapping a category row toggles it. The save button
 * joins the ids of all enabled categories into a comma-separated string and sends it over the bus.
 */
package ru.jalbetor.catalog.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidbus.core.Bus;

import java.util.ArrayList;
import java.util.Set;

import kotlin.coroutines.Continuation;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.Application;
import ru.jalbetor.catalog.commons.DataFacade;
import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.listitems.ItemCategoryCatalog;
import ru.jalbetor.catalog.listitems.ItemLoadCatSaveBut;
import ru.jalbetor.catalog.listitems.ShowListAdapter;
import ru.jalbetor.catalog.listitems.ShowListItem;
import ru.jalbetor.catalog.menu.MenuDivider;
import ru.jalbetor.catalog.menu.MenuDividerText;
import ru.jalbetor.catalog.model.Category;
import ru.jalbetor.catalog.utils.MenuContainer;
import ru.jalbetor.catalog.utils.Utils;

public class FragmentLoadCatalog extends BaseFragment<MenuContainer> implements
    AdapterView.OnItemClickListener, View.OnClickListener {
  private View screen;
  private ShowListAdapter showListAdapter;
  /**
   * Save row appended to the list on tablets; onResult sets its label together with the layout
   * button.
   */
  private ItemLoadCatSaveBut catSaveBut = new ItemLoadCatSaveBut(this);

  public static FragmentLoadCatalog create() {
    FragmentLoadCatalog settings = new FragmentLoadCatalog();
    final Bundle bundle = new Bundle();
    settings.setArguments(bundle);
    return settings;
  }

  @Override
  public boolean isRoot() {
    return true;
  }

  @Override
  protected int getTitleRes() {
    return R.string.catalog;
  }

  /**
   * Sends the id list under "key_category_for_load" as bus request 102, then logs the tap event.
   */
  public static void saveCatalog(String result) {
    final Bundle value = new Bundle();
    value.putString("key_category_for_load", result);
    Bus.sendRequest(102, value, null);
    Application.sendEvent("gavirt/alert/TapDownload");
  }

  @Override
  public void onStart() {
    super.onStart();
    Application.sendScreenName("DownloadScreen");
  }

    @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    final View root = inflater.inflate(R.layout.fr_load_catalog, container, false);
    final ListView list = root.findViewById(android.R.id.list);
    list.setAdapter(showListAdapter = new ShowListAdapter(inflater, new ArrayList()));
    list.setOnItemClickListener(this);
    screen = root.findViewById(R.id.themes_screen);
    View save = root.findViewById(R.id.button_save);
    if (save != null) {
      save.setOnClickListener(this);
    }
    return root;
  }

  @Override
  public Object doInBackground(Continuation continuation) throws Exception {
    // The root category is requested with id -1.
    Category rootCategory = DataFacade.getCategoryByIdThrowable(-1L);
    final Set<Long> loadCategories = Database.getInst().getLoadCategories();
    if (rootCategory != null && rootCategory.subCategories != null) {
      for (Category category : rootCategory.subCategories) {
        // An empty stored set means nothing was chosen yet, so every category starts on; a set {4}
        // with subcategories 4 and 7 turns 4 on and 7 off.
        category.isOn = loadCategories.isEmpty() || loadCategories.contains(category.id);
        // A category that starts on gets canChangeIsOn false, one that starts off gets true.
        category.canChangeIsOn = !category.isOn;
      }
    }
    return new MenuContainer(rootCategory, Utils.catalogCanBeUpdated());
    }

  @Override
  protected void onFailure(Throwable throwable) {
    // The non-short-circuit | always runs processError, and once the error flag is true it stays
    // true.
    setConnectionError(isConnectionError() | FragmentErrorDialog.processError(this, throwable));
    // Renders with a null category, so the list empties and the screen is hidden.
    onResult(new MenuContainer(null, Utils.catalogCanBeUpdated()));
  }

  @Override
  protected void onResult(MenuContainer menuContainer) {
    Category category = menuContainer.category;
    ArrayList items = new ArrayList<>();
    if (category != null && category.subCategories != null) {
      final boolean isTablet = Utils.isTablet();
      boolean withoutDivider = true;
      for (int index = 0; index < category.subCategories.length; index++) {
        // One text divider goes before the first category only.
        if (withoutDivider) {
          items.add(
              new MenuDividerText((Category) null, true) {
            @Override
            public boolean isNeedClearText() {
              return true;
            }
              });
          withoutDivider = false;
        }
        items.add(new ItemCategoryCatalog(category.subCategories[index]));
        // Plain dividers sit between categories, not after the last: three categories give header,
        // cat, divider, cat, divider, cat, plus the save row on tablets.
        if (index < category.subCategories.length - 1) {
          items.add(new MenuDivider());
        }
      }
        if (isTablet) {
        items.add(catSaveBut);
      }
    }
    showListAdapter.setData(items, false);
    // The screen is hidden when there are no rows, as after a failure.
    screen.setVisibility(items.size() > 0 ? View.VISIBLE : View.INVISIBLE);
    View root = getView();
    TextView save = root != null ? (TextView) root.findViewById(R.id.button_save) : null;
    int titleRes = R.string.update;
    if (save != null) {
      // The layout button and the tablet row show the same label: update when the catalog can be
      // updated, otherwise save.
      save.setText(menuContainer.canUpdateCatalog ? R.string.update : R.string.save);
    }
    catSaveBut.setText(!menuContainer.canUpdateCatalog ? R.string.save : titleRes);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Object item = parent.getItemAtPosition(position);
    if (item instanceof ItemCategoryCatalog) {
      ItemCategoryCatalog itemCategoryCatalog = (ItemCategoryCatalog) item;
      // Only category rows react to taps; notifying the adapter redraws the toggled state.
      itemCategoryCatalog.toggle();
      showListAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.button_save) {
      final StringBuilder result = new StringBuilder();
      final int count = showListAdapter.getCount();
      // Collects ids of enabled categories in list order: enabled ids 3 and 8 give "3,8", and none
      // gives an empty string, which is still sent.
      for (int position = 0; position < count; position++) {
        ShowListItem item = showListAdapter.getItem(position);
        if (item instanceof ItemCategoryCatalog) {
          ItemCategoryCatalog catalog = (ItemCategoryCatalog) item;
          if (catalog.getCategory().isOn) {
            if (result.length() > 0) {
              result.append(',');
            }
            result.append(catalog.getCategory().id);
          }
        }
      }
      saveCatalog(result.toString());
    }
  }
}
