/*
 * List row with two clickable child views, one per social Info given to the constructor. Clicking
 * either stores its Info in the clicked view's tag before passing that view to the caller's
 * listener, so one listener can tell which entry was chosen by reading the tag.
 */
package ru.jalbetor.catalog.listitems.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.model.support.Info;

public class ItemFindAnswerSocial implements SupportListItem, View.OnClickListener {
    private final Info mInfoVK;
    private final Info mInfoFB;

    private View.OnClickListener mOnClickListener;

    public ItemFindAnswerSocial(Info infoVK, Info infoFB) {
        mInfoVK = infoVK;
        mInfoFB = infoFB;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_support_find_answer_social, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Listeners go on the two children, not the row, and are set on each bind so recycled rows
        // report this item's Info.
        viewHolder.vkontakte.setOnClickListener(this);
        viewHolder.facebook.setOnClickListener(this);
        return convertView;
    }

    @Override
    public long getId() {
        return ITEM_FIND_ANSWER_SOCIAL;
    }

    @Override
    public int getViewType() {
        return ITEM_FIND_ANSWER_SOCIAL;
    }

    @SuppressWarnings("UnusedParameters")
	@Override
    public void onClick(View view) {
        // Only the clicked child's tag is written; the row's own tag, which holds the ViewHolder,
        // is untouched. A click from any other id leaves its tag as it was.
        switch (view.getId()) {
            case R.id.vkontakte:
                view.setTag(mInfoVK);
                break;
            case R.id.facebook:
                view.setTag(mInfoFB);
                break;
        }
        if (mOnClickListener == null)
            return;
        mOnClickListener.onClick(view);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    private static class ViewHolder {
        public View facebook;
        public View vkontakte;

        public ViewHolder(View view) {
            facebook = view.findViewById(R.id.facebook);
            vkontakte = view.findViewById(R.id.vkontakte);
        }
    }
}
