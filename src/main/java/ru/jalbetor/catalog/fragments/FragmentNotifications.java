/*
 * Lets the user turn push notifications on or off and choose which themes to follow.
 * doInBackground reads the locally stored themes and switch state. When the device is online it
 * reconciles them with the server: a differing server copy is overwritten by the local one and
 * then fetched again. onResult fills the list and the switch, and onFailure falls back to local
 * data. Every user change goes through save, which writes the database and settings at once and
 * sends the themes to the server on a background handler.
 */
package ru.jalbetor.catalog.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.coroutines.Continuation;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.Application;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.commons.ReceiverConnectivity;
import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.listitems.ItemTheme;
import ru.jalbetor.catalog.listitems.ShowListAdapter;
import ru.jalbetor.catalog.listitems.ShowListItem;
import ru.jalbetor.catalog.menu.MenuDivider;
import ru.jalbetor.catalog.model.Theme;
import ru.jalbetor.catalog.server.Requester;
import ru.jalbetor.catalog.utils.BackgroundHandler;
import ru.jalbetor.catalog.utils.L;
import ru.jalbetor.catalog.utils.Settings;
import ru.jalbetor.catalog.utils.ThemesContainer;
import ru.jalbetor.catalog.utils.Utils;

public class FragmentNotifications extends BaseListFragment<ThemesContainer> implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Returns the base type; the empty Bundle gives the fragment non-null arguments.
     */
    public static BaseFragment create() {
        FragmentNotifications fragmentNotifications = new FragmentNotifications();
        Bundle argument = new Bundle();
        fragmentNotifications.setArguments(argument);
        return fragmentNotifications;
    }

    private View screen;

    @Override
    public void onStart() {
        super.onStart();
        Application.sendScreenName("NotificationsScreen");
    }

    private CheckBox switchNotification;
    /**
     * The last loaded result stays null until onResult runs, and onSaveInstanceState uses that to
     * tell whether anything was loaded.
     */
    private ThemesContainer themesContainer = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fr_notifications, container, false);

        ListView categoryList = v.findViewById(android.R.id.list);
        // The adapter is replaced on every view creation, so it is empty until onResult fills it.
        showListAdapter = new ShowListAdapter(inflater, new ArrayList<ShowListItem>());
        categoryList.setAdapter(showListAdapter);
        categoryList.setOnItemClickListener(this);

        switchNotification = v.findViewById(R.id.switch_notification_is_on);
        // The switch shows the stored value at once, before the background load finishes.
        boolean isOn = Settings.inst.getBoolValue("key_13", false);
        switchNotification.setChecked(isOn);
        screen = v.findViewById(R.id.themes_screen);

        View save = v.findViewById(R.id.button_save);
        // The save button may be absent from the layout, hence the null check.
        if (save != null) {
            save.setOnClickListener(this);
        }

        return v;
    }

    @Override
    public String getFragmentTag() {
        return "notifications";
    }

    @Override
    public boolean isRoot() {
        return true;
    }

    @Override
    protected int getTitleRes() {
        return R.string.menu_notification;
    }

    @Override
    public boolean openMainCatOnBackPressed() {
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Before the first result the adapter holds no themes, so saving then would store an empty
        // theme array.
        if (themesContainer == null) {
            return;
        }
        save();
    }

    @Override
    protected void onFailure(Throwable e) {
        // A failed load still shows whatever is stored locally, skipping the server step.
        Theme[] themes = Database.getInst().getThemes();
        boolean notificationsIsOn = Settings.inst.getBoolValue("key_13", false);
        ThemesContainer result = new ThemesContainer(themes, notificationsIsOn);
        onResult(result);
    }

    @Override
    protected void onResult(ThemesContainer result) {
        if (result == null) {
            return;
        }
        themesContainer = result;
        // The listener is detached while the state is set, otherwise setChecked would fire
        // onCheckedChanged and save data that is still being loaded.
        switchNotification.setOnCheckedChangeListener(null);
        switchNotification.setChecked(result.notificationsIsOn);
        switchNotification.setOnCheckedChangeListener(this);
        List<ShowListItem> categoryItems = new ArrayList<>();
        boolean isFirst = true;
        for (Theme theme : result.themes) {
            // Dividers go only between themes, so n themes get n - 1 dividers plus the bottom
            // divider added below.
            if (!isFirst) {
                categoryItems.add(new MenuDivider());
            } else {
                isFirst = false;
            }
            // Themes switched on by taps in this fragment stay on across reloads. A theme switched
            // off keeps whatever isOn value the loaded data carries.
            if (enableThemes.contains(theme.id)) {
                theme.isOn = true;
            }
            categoryItems.add(new ItemTheme(theme, 1));
        }

        // When there are no themes, the theme area is hidden with INVISIBLE, which keeps its
        // layout space.
        if (result.themes.length > 0) {
            categoryItems.add(new MenuDivider(MenuDivider.DIVIDER_TYPE_NOTIFICATIONS_BOTTOM));
            screen.setVisibility(View.VISIBLE);
        } else {
            screen.setVisibility(View.INVISIBLE);
        }
        showListAdapter.setData(categoryItems, true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_save) {
            // After saving, the menu is closed and the category screen for id -1 is opened with
            // the catalog title.
            save();
            ((MainActivity) getActivity()).closeMenu();
            Utils.showFragment(FragmentCategory.create(-1L, getResources().getString(R.string.menu_catalog)), (MainActivity) getActivity(), true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        save();
    }

    public void save() {
        // Without a view the switch and the adapter are not usable, so nothing is written.
        if (getView() == null) {
            return;
        }
        final List<Theme> themes = new ArrayList<>();
        final boolean notificationsIsOn = switchNotification.isChecked();
        // Theme objects are read back from the adapter rows, so toggles made through ItemTheme are
        // what get stored.
        for (int i = 0; i < showListAdapter.getCount(); i++) {
            if (showListAdapter.getItem(i) instanceof ItemTheme) {
                themes.add(((ItemTheme) showListAdapter.getItem(i)).getTheme());
            }
        }
        Database.getInst().storeTheme(themes.toArray(new Theme[themes.size()]));
        Settings.inst.storeBoolValue("key_13", notificationsIsOn);

        // The server call runs on the background handler and a failure is only logged. Local
        // storage then stays ahead of the server until the next online load pushes it again.
        BackgroundHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Requester.saveThemes(themes.toArray(new Theme[themes.size()]), notificationsIsOn);
                } catch (Exception e) {
                    L.e(e);
                }
            }
        });
    }

    /**
     * Ids of themes switched on by taps; onResult applies them to freshly loaded themes.
     */
    private Set<Integer> enableThemes = new HashSet<>();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = parent.getItemAtPosition(position);
        if (object instanceof ItemTheme) {
            ItemTheme item = (ItemTheme) object;
            // toggle flips the theme's isOn. The new value is mirrored in enableThemes, then the
            // list is redrawn and saved.
            item.toggle();
            if (item.getTheme().isOn) {
                enableThemes.add(item.getTheme().id);
            } else {
                enableThemes.remove(item.getTheme().id);
            }
            showListAdapter.notifyDataSetChanged();
            save();
        }
    }

    @Override
    public Object doInBackground(@NonNull Continuation continuation) throws Exception {
        ThemesContainer result = null;
        Theme[] themes = Database.getInst().getThemes();
        boolean notificationsIsOn = Settings.inst.getBoolValue("key_13", false);
        result = new ThemesContainer(themes, notificationsIsOn);

        // When offline, the local copy is returned as is.
        if (ReceiverConnectivity.getInternetAvailable()) {
            ThemesContainer dataFromServer = Requester.getThemes();

            // The comparison uses ThemesContainer.equals. On a mismatch the local state wins and
            // is pushed, and the server's state after saving is returned.
            if (!dataFromServer.equals(result)) {
                Requester.saveThemes(result.themes, result.notificationsIsOn);
                ThemesContainer resultAfterSave = Requester.getThemes();
                result = resultAfterSave;
            } else {
                result = dataFromServer;
            }
        }
        return result;
    }
}
