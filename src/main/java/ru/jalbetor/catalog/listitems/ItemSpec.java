/*
 * Renders one specification as a row with its title and value. A value recognized as yes/no text
 * is shown as a yes or no icon instead of text. The row caches its child views in a Holder stored
 * in the tag, so recycled rows skip the lookups.
 */
package ru.jalbetor.catalog.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.model.Specification;
import ru.jalbetor.catalog.utils.TextUtils;

public class ItemSpec implements ShowListItem {
    private final Specification specification;

    public ItemSpec(Specification specification) {
        this.specification = specification;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup root) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_spec, root, false);
            holder = new Holder((ViewGroup) convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.textView1.setText(specification.title);
        // Both branches set the visibility of the icon and of the text view, because a recycled
        // row may still show the other form from a previous specification.
        if (TextUtils.isYesNoText(specification.value)) {
            holder.textView2.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setImageResource(TextUtils.isYesValue(specification.value) ? R.drawable.ic_yes : R.drawable.ic_no);
        } else {
            holder.imageView.setVisibility(View.GONE);
            holder.textView2.setVisibility(View.VISIBLE);
            holder.textView2.setText(specification.value);
        }

        return convertView;
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public int getViewType() {
        return ITEM_SPEC;
    }

    /**
     * Looks up the title, the value text and the value icon views once per inflated row.
     */
    private static class Holder {
        public final TextView textView1;
        public final TextView textView2;
        public final ImageView imageView;

        private Holder(ViewGroup root) {
            textView1 = root.findViewById(R.id.text_spec_1);
            textView2 = root.findViewById(R.id.text_spec_2);
            imageView = root.findViewById(R.id.icon_spec_2);
        }

    }

}
