/*
 * Adapts a list of ShowListItem objects for a BaseAdapter, handing view type and view building to
 * each item. When setData replaces an empty list with a non-empty one and animation is requested,
 * newly created views fade in. The first fade to finish turns this off for later views.
 */
package ru.jalbetor.catalog.listitems;

import android.animation.Animator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.jalbetor.catalog.utils.AnimatorHelper;

public class ShowListAdapter extends BaseAdapter implements Animator.AnimatorListener{

    protected List<? extends ShowListItem> showListItems;
    protected LayoutInflater inflater;

    protected boolean needAnimate = false;

    public ShowListAdapter(LayoutInflater inflater, List<ShowListItem> showListItems) {
        // A null list given here becomes an empty list.
        this.showListItems = (showListItems != null)? showListItems : new ArrayList<ShowListItem>();
        this.inflater = inflater;
    }

    public void setData(List<? extends ShowListItem> showListItems, boolean needAnimated){
        // Computed against the old list before it is replaced.
        needAnimate = isNeedAnimate(showListItems, this.showListItems, needAnimated);
        this.showListItems = showListItems;
        notifyDataSetChanged();
    }



    private boolean isNeedAnimate(List<? extends ShowListItem> newData, List<? extends ShowListItem> oldData, boolean needAnimated) {
        int oldSize = (oldData == null) ? 0 : oldData.size();
        int newSize = (newData == null) ? 0 : newData.size();

        // Animates only when asked to and the list goes from empty or null to non-empty. For
        // example, going from 0 to 5 items animates, but going from 3 to 5 does not.
        return needAnimated && oldSize == 0 && newSize > 0;
    }

    public void clearData(){
        showListItems = new ArrayList<ShowListItem>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return showListItems.get(position).getViewType();
    }

    @Override
    public int getViewTypeCount() {
        // The framework keeps recycled views per type and expects each getViewType value to lie
        // between 0 and 95.
        return 96;
    }

    @Override
    public int getCount() {
        return showListItems.size();
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0; the items' own getId values are not used here.
        return 0;
    }

    @Override
    public ShowListItem getItem(int position) {
        return showListItems.get(position);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Only freshly created views animate; recycled views are shown as they are.
        boolean animate = view == null && needAnimate;

        view = showListItems.get(i).getView(inflater, view, viewGroup);

        if(animate){
            // The view starts fully transparent so the fade to 1.0 begins from invisible.
            view.setAlpha(0);
            AnimatorHelper.create(true)
                    .addAlpha(view, 1.0f)
                    .addListener(this)
                    .start();
        }

        return view;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Once any fade ends, views created after that no longer animate, even if the list is
        // still filling. A cancelled animation does not clear the flag.
        needAnimate = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
