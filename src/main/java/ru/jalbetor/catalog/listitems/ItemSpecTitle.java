/*
 * Shows a specification section heading: the layout is inflated once per row and the title text
 * view is cached in a ViewHolder in the view's tag, so binding only sets the stored title.
 */
package ru.jalbetor.catalog.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.jalbetor.catalog.R;

public class ItemSpecTitle implements ShowListItem {
    final String title;

    public ItemSpecTitle(String title) {
        this.title = title;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup root) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            view = inflater.inflate(R.layout.layout_spec_title, root, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // The title is set on every bind, since recycled rows still show their previous heading.
        holder.textView.setText(title);
        return view;
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public int getViewType() {
        return ITEM_SPEC_TITLE;
    }

    private class ViewHolder {
        TextView textView;

        public ViewHolder(View view) {
            textView = view.findViewById(R.id.spec_title);
        }
    }
}
