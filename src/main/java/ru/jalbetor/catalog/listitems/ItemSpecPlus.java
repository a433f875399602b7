/*
 * Draws a specification row made of a title and a marker whose background is a plus or a minus
 * drawable, chosen by the flag given at construction. Child views are found once per inflated row
 * and kept in a Holder in the view's tag.
 */
package ru.jalbetor.catalog.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.wigets.TextView;

public class ItemSpecPlus implements ShowListItem {
    final String title;
    final boolean isPlus;

    public ItemSpecPlus(String title, boolean isPlus) {
        this.title = title;
        this.isPlus = isPlus;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup root) {
        View view;
        Holder holder;

        if (convertView == null) {
            view = inflater.inflate(R.layout.layout_spec_plus, root, false);
            holder = new Holder((ViewGroup) view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (Holder) view.getTag();
        }

        holder.textView.setText(title);
        // The background is set on every bind, since a recycled row may still carry the other
        // drawable.
        holder.plusView.setBackgroundResource(isPlus ? R.drawable.spec_plus : R.drawable.spec_minus);

        return view;
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public int getViewType() {
        return ITEM_SPEC_PLUS;
    }

    /**
     * Non-static inner class, so each holder also keeps a reference to the item that created it,
     * while binds always use the current item's fields.
     */
    private class Holder{
        final TextView textView;
        final View plusView;

        private Holder(ViewGroup root) {
            this.textView = root.findViewById(R.id.text_spec_1);
            this.plusView = root.findViewById(R.id.plus_view);
        }
    }

}
