/*
 * Renders one piece of a news article as a list row, with Type choosing title, image, text or
 * validity. getLayoutResByType and getViewType map each type to its own layout and view type.
 * getView inflates once, keeps a Holder in the tag and calls fill. fill cleans the string with
 * removeAdditionalSpaces, then shows it as HTML, as an image URL, as linked HTML text or as plain
 * validity text.
 */
package ru.jalbetor.catalog.listitems;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.utils.ImageUrlUtils;
import ru.jalbetor.catalog.utils.LinkMovementMethod;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.wigets.TextView;
import ru.jalbetor.catalog.wigets.image.AsyncImageView;

public class ItemNewsItem implements ShowListItem {

    private final String str;
    private final Type type;
    private final boolean showValidity;

    public ItemNewsItem(String str, Type type, boolean showValidity) {
        this.str = str;
        this.type = type;
        this.showValidity = showValidity;
    }

    /**
     * Keep this in step with getViewType. A recycled view is reused by casting its tag to Holder
     * and filling the view for this item's type, so both switches must map each Type to the same
     * row kind.
     */
    private static int getLayoutResByType(Type type) {
        switch (type) {
            case text:
                return R.layout.layout_news_item_text;
            case image:
                return R.layout.layout_news_item_image;
            case validity:
                return R.layout.layout_news_item_validity;
            case title:
            default:
                return R.layout.layout_news_item_title;
        }
    }

    @Override
    public int getViewType() {
        switch (type) {
            case text:
                return ITEM_NEWS_ITEM_TEXT;
            case image:
                return ITEM_NEWS_ITEM_IMAGE;
            case validity:
                return ITEM_NEWS_ITEM_VALIDITY;
            case title:
            default:
                return ITEM_NEWS_ITEM_TITLE;
        }
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(getLayoutResByType(type), parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.fill(str, type, showValidity);
        return convertView;
    }

    private static class Holder {
        public final TextView title;
        public final AsyncImageView imageView;
        public final TextView summary;
        public final TextView validity;

        private Holder(View convertView) {
            title = convertView.findViewById(R.id.title);
            validity = convertView.findViewById(R.id.text_validity);
            imageView = convertView.findViewById(R.id.image);
            summary = convertView.findViewById(R.id.text_description);
        }

        /**
         * Only the view for the given type is written; the other fields are left unused. A
         * validity row is hidden when showValidity is false.
         */
        public void fill(String str, Type type, boolean showValidity) {
            str = removeAdditionalSpaces(str);
            switch (type) {
                case title:
                    title.setText(Html.fromHtml(str));
                    break;
                case image:
                    imageView.setUrl(ImageUrlUtils.createFeatureUrl(str, true));
                    break;
                case text:
                    summary.setText(Html.fromHtml(str));
                    summary.setMovementMethod(LinkMovementMethod.getInstance());
                    break;
                case validity:
                    validity.setText(str);
                    Utils.setVisibility(validity, showValidity ? View.VISIBLE : View.GONE);
                    break;
            }
        }

        // collapses runs of line breaks, strips trailing ones and unwraps a closing div
        private String removeAdditionalSpaces(String str) {
            // A break here is <br>, <br/> or <br /> with any spaces around it, and the match is
            // case-sensitive. For example "a<br><br><br>b<br>" first becomes "a<br /><br />b<br>",
            // then the next pattern strips the trailing break to give "a<br /><br />b". str must
            // not be null, because trim would throw.
            Pattern pattern = Pattern.compile("(\\s*<br(\\s*/\\s*)?>\\s*){3,}");
            Matcher matcher = pattern.matcher(str.trim());
            str = matcher.replaceAll("<br /><br />");
            pattern = Pattern.compile("(\\s*<br(\\s*/\\s*)?>\\s*)+$");
            matcher = pattern.matcher(str.trim());
            str = matcher.replaceAll("");
            pattern = Pattern.compile("</div>$");
            matcher = pattern.matcher(str.trim());
            // When the text ends with </div>, that tag becomes <br /> and the last <div> is cut
            // out by skipping its five characters, so "<div>x</div>" becomes "x<br />". Only the
            // last opening tag is removed, whichever div it belongs to.
            if(matcher.find()) {
                str = matcher.replaceFirst("<br />");
                int indexStart = str.lastIndexOf("<div>");
                if (indexStart >= 0) {
                    str = str.substring(0, indexStart) + str.substring(indexStart+5);
                }
            }
            return str;
        }
    }

    public enum Type {
        title,
        image,
        text,
        validity
    }
}
