/*
 * List row showing an article title with every case-insensitive occurrence of the search query
 * colored black. getView binds the row and hands the title and query to the holder's fill, which
 * builds the highlighted text; clicks on the row go to the listener set by the caller.
 */
package ru.jalbetor.catalog.listitems.support;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.model.support.Article;

public class ItemFAQSearch implements SupportListItem, View.OnClickListener {
    private final Article mArticle;
    private final String mQuery;

    private View.OnClickListener mOnClickListener;

    public ItemFAQSearch(Article article, String query) {
        mArticle = article;
        mQuery = query;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_support_faq_search, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.fill(mArticle.title, mQuery);
        convertView.setOnClickListener(this);
        return convertView;
    }

    @Override
    public long getId() {
        // Reports ITEM_FAQ, the same id and view type as ItemFAQ, although it inflates a different
        // layout with a different holder.
        return ITEM_FAQ;
    }

    @Override
    public int getViewType() {
        return ITEM_FAQ;
    }

    @Override
    public void onClick(View v) {
        if (mOnClickListener == null)
            return;
        mOnClickListener.onClick(v);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    private static class ViewHolder {
        TextView textView;

        public ViewHolder(View view) {
            textView = view.findViewById(R.id.text);
        }

        /**
         * Formats the value in lowercase hex, left-padded with zeros to at least digits
         * characters: toHex(0x2b, 4) gives "002b"; longer values are not cut.
         */
        public static String toHex(int decimal, int digits) {
            final StringBuilder sb = new StringBuilder();
            sb.append(Integer.toHexString(decimal));
            while (sb.length() < digits) sb.insert(0, '0');
            return sb.toString();
        }

        public static String escape(String text) {
            final char[] ca = text.toCharArray();
            final StringBuilder sb = new StringBuilder();
            for (char c : ca) {
                sb.append("\\u");
                sb.append(toHex(c, 4));
            }
            return sb.toString();
        }

        public void fill(String title, String query) {
            // A null or empty query shows the title without any styling.
            if (TextUtils.isEmpty(query)) {
                textView.setText(title);
            } else {
                final Spannable str = new SpannableString(title);
                // (?i) makes the match case-insensitive; without UNICODE_CASE that applies to
                // ASCII letters only.
                final Pattern pattern = Pattern.compile("((?i)" + escape(query) + ")");
                final Matcher matcher = pattern.matcher(title);
                while (matcher.find()) {
                    // Matches do not overlap, since find resumes after the previous match; each
                    // span excludes text later inserted at its edges.
                    str.setSpan(new ForegroundColorSpan(Color.BLACK), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                textView.setText(str);
            }
        }
    }
}
