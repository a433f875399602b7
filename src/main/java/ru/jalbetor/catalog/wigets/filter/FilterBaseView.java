/*
 * Runs one loader under a fixed ID in the hosting activity's support LoaderManager, with the view
 * itself as the callbacks. Every constructor starts that loader at once; subclasses supply
 * onCreateLoader and call reload() to restart it or cancelLoad() to stop a load in progress. The
 * view's context must be an AppCompatActivity, because the manager is reached by casting it.
 */
package ru.jalbetor.catalog.wigets.filter;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

public abstract class FilterBaseView<D> extends RelativeLayout implements LoaderManager.LoaderCallbacks<D> {

    /**
     * All instances in one activity use this ID, so they share a single loader entry in that
     * manager.
     */
    public static final int LOADER_ID = 2;

    public FilterBaseView(Context context) {
        super(context);
        init(context);
    }

    public FilterBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FilterBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        getLoaderManager().initLoader(LOADER_ID, new Bundle(), this);
    }

    @Override
    public void onLoadFinished(Loader<D> loader, D data) {
    }

    @Override
    public void onLoaderReset(Loader<D> loader) {
    }

    protected void reload() {

        Loader loader = getLoaderManager().getLoader(LOADER_ID);
        // A started loader is replaced through restartLoader; otherwise initLoader reuses or
        // creates one. Both pass null args, so onCreateLoader must accept null.
        if (loader != null && loader.isStarted()) {
            getLoaderManager().restartLoader(LOADER_ID, null, this);
        } else {
            getLoaderManager().initLoader(LOADER_ID, null, this);
        }
    }

    protected void cancelLoad() {
        LoaderManager lm = getLoaderManager();

        if (lm == null) {
            return;
        }

        Loader l = lm.getLoader(LOADER_ID);

        if (l == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            l.cancelLoad();
        }
    }

    private LoaderManager getLoaderManager() {
        // Throws ClassCastException when the context is not an AppCompatActivity itself.
        AppCompatActivity activity = (AppCompatActivity) getContext();
        return activity.getSupportLoaderManager();
    }
}
