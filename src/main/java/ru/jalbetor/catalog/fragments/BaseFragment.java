/*
 * Base class for the catalog's fragments. It subscribes to the Bus while attached, so the two
 * Bus-tagged methods receive connectivity events, and it keeps the hidden state across recreation.
 * When the view is created it starts loading: load() on a fresh start and reload() after a
 * restore, both going to executeLoad() of the coroutine base class. onResume sets the action bar,
 * the Up arrow and the title from the hooks isRoot(), getTitle() and getTitleRes(), which
 * subclasses override. Arguments may carry a back-fragment code under KEY_FRAGMENT_BACK.
 */
package ru.jalbetor.catalog.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.androidbus.core.Bus;

import kotlin.coroutines.Continuation;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.base.BaseCoroutinesFragment;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.fcm.FcmActivity;
import ru.jalbetor.catalog.utils.Utils;

/**
 * Базовый фрагмент.
 * Этот класс реализует методы {@code onCreate(Bundle savedInstanceState)},
 * {@code onViewCreated(View view, Bundle savedInstanceState)}, {@code onResume()}
 * и имеет метод {@code isFragmentAlive()}, который возвращает состояние фрагмента
 * в текущий момент.
 */
public abstract class BaseFragment<D> extends BaseCoroutinesFragment<D> implements Bus.BusRequestReceiver {

	/**
	 * Back-fragment codes stored in the arguments under KEY_FRAGMENT_BACK; NO_FRAGMENT (0) means
	 * there is none, which is what hasBackFragment tests against.
	 */
	public static final int NO_FRAGMENT = 0;
	public static final int FRAGMENT_SEARCH = 1;
	public static final int FRAGMENT_LINK = 2;
	public static final int FRAGMENT_PROMO = 3;
	public static final int FRAGMENT_PUSH = 4;
	public static final int FRAGMENT_OTHER_PRODUCT = 5;
    public static final String KEY_FRAGMENT_BACK = "key_fragment_back";

    /**
     * Bundle key under which isHidden is written in onSaveInstanceState and read back in onCreate.
     */
    private static final String FRAGMENT_HIDDEN = "fragment_hidden";

    /** Скрыт ли фрагмент **/
    private boolean isHidden = false;

    /** Флаг ошибки подключения, если error = true, то данные не были загружены **/
    private boolean connectionError = false;

    /** Был ли ошибкой соединение **/
    public boolean isConnectionError() { return connectionError; }
    /**
     * Subclasses set this around loading; onInternetFail reloads only while it is true, and
     * onInternet clears it before reloading.
     */
    public void setConnectionError(boolean error) { connectionError = error; }

    /** {@inheritDoc} **/
	@CallSuper
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Выпадающие пукункты меню
		setHasOptionsMenu(true);
        // On a restore the saved flag wins over the framework's current isHidden(); without a
        // bundle the current state is taken as is.
        isHidden = (savedInstanceState == null ? isHidden() : savedInstanceState.getBoolean(FRAGMENT_HIDDEN, isHidden()));
        // A fragment that was hidden before recreation but comes back visible is hidden again with
        // its own transaction.
        if (isHidden && !isHidden()) {
            FragmentManager fm = getFragmentManager();
            if (fm != null)
                fm.beginTransaction().hide(this).commit();
        }
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FRAGMENT_HIDDEN, isHidden);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Subscribing here and unsubscribing in onDetach means Bus events 104 and 105 reach the
        // fragment only while it is attached.
        Bus.subscribe(this);
    }

    @Override
    public void onDetach() {
        Bus.unSubscribe(this);
        super.onDetach();
    }

	@CallSuper
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// On tablets inside MainActivity every new fragment view hides the parameters button and
		// closes an open filter panel.
		if (Utils.isTablet() && (getActivity() instanceof MainActivity)) {
			MainActivity activity = (MainActivity) getActivity();
			Utils.setVisibility(activity.getParamButton() ,View.GONE);
			if (activity.isFilterPanelOpen()) {
				activity.closeFilterPanel();
			}
		}
		// Both branches currently end in executeLoad(); subclasses tell a first load from a
		// restore by overriding load() or reload().
		if (savedInstanceState == null) {
		    load();
        } else {
		    reload();
        }
	}

	/** Перезагрузка данных при появлении интернета **/
    @Bus.EventTakerResult(104)
    public final synchronized void onInternet() {
        // The subclass hook runs first, then the error flag is cleared and data is reloaded;
        // synchronized keeps this from interleaving with onInternetFail.
        onInternetUp();
        setConnectionError(false);
        reload();
    }

    /** Событие при появлении соединения. **/
    public void onInternetUp() { }

    /** Корневой ли фрагмент (без кнопки 'Назад') **/
    public boolean isRoot(){
        return false;
    }

    @Bus.EventTakerResult(105)
    public final synchronized void onInternetFail() {
        // The subclass hook runs before the check, so a hook that sets the error flag (as
        // BaseListFragment.internetFail does) makes the reload below happen every time.
        internetFail();
        if (isConnectionError()) {
            reload();
        }
    }

    /** Событие при отсутвии соединения. **/
    public void internetFail() {}

    /** Возвращает тэг фрагмента, что бы не было дубля фрагментов. **/
    public String getFragmentTag(){
        // null means the fragment is added without a tag.
        return null;
    }

    protected void showToast(int res){
        Toast.makeText(getActivity(), res, Toast.LENGTH_SHORT).show();
    }

    /** Должен ли фрагмент возвращаться в корневую категорию при нажатии клавиши назад **/
    public boolean openMainCatOnBackPressed(){
        return false;
    }

	public void load() {
		executeLoad();
	}

	public void reload() {
		executeLoad();
	}

	/** {@inheritDoc} **/
    @Override
    public void onHiddenChanged(boolean hidden) {
        isHidden = hidden;
    }

    @Override
    public Object doInBackground(Continuation continuation) throws Exception {
        // Default background work yields no data; subclasses that load something override it.
        return null;
    }

	protected String getTitle() {
		// The title comes from getTitleRes(), which gives the app name unless overridden.
		return getString(getTitleRes());
	}

	@StringRes
	protected int getTitleRes() {
		return R.string.app_name;
	}

	/** {@inheritDoc} **/
	@CallSuper
	@Override
	public void onResume() {
		super.onResume();
		FragmentActivity activity = getActivity();
		// The custom action bar is set only in MainActivity; in an FcmActivity the Up arrow is
		// shown for every fragment that is not root.
		if (activity instanceof MainActivity) {
			((MainActivity) activity).setCustomActionBar(R.layout.action_bar_main);
		}
		if (activity instanceof FcmActivity)
		    ((FcmActivity) activity).setDisplayHomeAsUpEnabled(!isRoot());
        if (activity != null) {
            // A null or empty title is replaced with "" so that the previous fragment's title is
            // not left on screen.
            if (TextUtils.isEmpty(getTitle())) {
                activity.setTitle("");
            } else {
                activity.setTitle(getTitle());
            }
        }
	}

	/** {@inheritDoc} **/
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			// The Up arrow in the action bar behaves exactly like the Back key.
			case android.R.id.home:
				Activity activity = getActivity();
				if (activity != null) {
					activity.onBackPressed();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

    public boolean hasBackFragment(){
        Bundle arguments = getArguments();
        if (arguments == null) return false;
        // Missing arguments or a missing key both give NO_FRAGMENT, so the answer is false.
        return arguments.getInt(KEY_FRAGMENT_BACK, NO_FRAGMENT) != 0;
    }

    public int getBackFragment(){
        // Call only after hasBackFragment() returned true: there is no null check on the
        // arguments, and a missing key yields 0.
        return getArguments().getInt(KEY_FRAGMENT_BACK);
    }

    /**
     * Возвращает статус фрагмента.
     *
     * @return {@code true}, если фрагмент живой (в настоящий момент уже был создан, но еще
     * не уничтожен) и {@code false} в противном случае.
     */
    public boolean isFragmentAlive() {
        // Checked before touching views from code that finishes after the fragment may already be
        // gone.
        return isAdded() && !isDetached() && !isRemoving() && getActivity() != null && getView() != null;
    }

}
