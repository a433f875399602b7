package ru.jalbetor.catalog.wigets;

import android.widget.BaseAdapter;

/**
 * Pages of a PagedView: one view per item, recycled by view type like a list adapter's rows.
 */
public abstract class PagedAdapter extends BaseAdapter {
}
