/*
 * Renders two specifications side by side in one row, each half showing its title and either a
 * yes/no icon or the value text. A null specification hides its half, so a row can show only the
 * left or only the right side. Child views for both halves are looked up once and cached in a
 * Holder in the view's tag. Each bind resets every visibility that a recycled row may have
 * changed.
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

public class ItemSpecTablet implements ShowListItem {

    private final Specification specification1;
    private final Specification specification2;

    public ItemSpecTablet(Specification specification1, Specification specification2) {
        this.specification1 = specification1;
        this.specification2 = specification2;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup root) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_spec_tablet, root, false);
            holder = new Holder((ViewGroup) convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The left half is hidden for null; when a specification is present, the half is made
        // visible again, because a recycled row may have hidden it for a previous pair.
        if (specification1 == null) {
            holder.specLeft.setVisibility(View.GONE);
        } else {
            holder.specLeft.setVisibility(View.VISIBLE);
            holder.titleSpec1.setText(specification1.title);
            // Yes/no text, as judged by TextUtils, swaps the value text for an icon picked by
            // isYesValue; otherwise the icon is hidden and the raw value is shown.
            if (TextUtils.isYesNoText(specification1.value)) {
                holder.textSpec1.setVisibility(View.GONE);
                holder.imageSpec1.setVisibility(View.VISIBLE);
                holder.imageSpec1.setImageResource(TextUtils.isYesValue(specification1.value) ? R.drawable.ic_yes : R.drawable.ic_no);
            } else {
                holder.imageSpec1.setVisibility(View.GONE);
                holder.textSpec1.setVisibility(View.VISIBLE);
                holder.textSpec1.setText(specification1.value);
            }
        }

        // The right half follows the same rules as the left, using the second specification and
        // the right-side views.
        if (specification2 == null) {
            holder.specRight.setVisibility(View.GONE);
        } else {
            holder.specRight.setVisibility(View.VISIBLE);
            holder.titleSpec2.setText(specification2.title);
            if (TextUtils.isYesNoText(specification2.value)) {
                holder.textSpec2.setVisibility(View.GONE);
                holder.imageSpec2.setVisibility(View.VISIBLE);
                holder.imageSpec2.setImageResource(TextUtils.isYesValue(specification2.value) ? R.drawable.ic_yes : R.drawable.ic_no);
            } else {
                holder.imageSpec2.setVisibility(View.GONE);
                holder.textSpec2.setVisibility(View.VISIBLE);
                holder.textSpec2.setText(specification2.value);
            }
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
     * Holds the two half containers, which are hidden as wholes, plus the title, value text and
     * icon of each half.
     */
    private static class Holder {
        final View specLeft;
        public final TextView titleSpec1;
        public final TextView textSpec1;
        public final ImageView imageSpec1;
        final View specRight;
        public final TextView titleSpec2;
        public final TextView textSpec2;
        public final ImageView imageSpec2;

        private Holder(ViewGroup root) {
            specLeft = root.findViewById(R.id.spec_left);
            titleSpec1 = root.findViewById(R.id.title_spec_1);
            textSpec1 = root.findViewById(R.id.text_spec_1);
            imageSpec1 = root.findViewById(R.id.icon_spec_1);
            specRight = root.findViewById(R.id.spec_right);
            titleSpec2 = root.findViewById(R.id.title_spec_2);
            textSpec2 = root.findViewById(R.id.text_spec_2);
            imageSpec2 = root.findViewById(R.id.icon_spec_2);
        }

    }

}
