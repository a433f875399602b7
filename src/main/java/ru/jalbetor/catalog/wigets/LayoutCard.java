/*
 * Card frame that serves both product cards (image, title, badges, price, compare, favourite,
 * delete) and article cards (background image, badge, title strip, likes). onFinishInflate finds
 * the children by id and the getters expose them to callers. After FrameLayout's own measure and
 * layout, onMeasure and onLayout re-measure and re-place only the article views: a square
 * background, a fixed-size badge in the top-right corner, a title strip along the bottom and likes
 * near the top-left. When the title strip is shown, the card is forced square.
 */
package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.drawable.DeleteFavoriteDrawable;
import ru.jalbetor.catalog.utils.UIUtils;

public class LayoutCard extends FrameLayout {

    private View image;
    private LayoutCardTitle title;
    private BadgesView badgesContainer;
    private TextView price;
    private TextView rouble;
    private TextView asterisk;
    private View compare, favorite;

    private ImageButton remove;

    // статья
    private View articleImage;
    private TextView articleTitle;
    private TextView articleBadge;
    private TextView articleLikes;
    private View articleTitleContainer;

    public LayoutCard(Context context) {
        super(context);
    }

    public LayoutCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public View getImage() {
        return image;
    }

    public LayoutCardTitle getTitle() {
        return title;
    }

    public BadgesView getBadgesContainer() {
        return badgesContainer;
    }

    public TextView getPrice() {
        return price;
    }

    public TextView getRouble() {
        return rouble;
    }

    public TextView getAsterisk() {
        return asterisk;
    }

    public View getCompare() {
        return compare;
    }

    public View getFavorite() {
        return favorite;
    }

    public ImageButton getDeleteButton() {
        return remove;
    }

    public View getArticleImage() {
        return articleImage;
    }

    public TextView getArticleBadge() {
        return articleBadge;
    }

    public TextView getArticleTitle() {
        return articleTitle;
    }

    public TextView getArticleLikes() {
        return articleLikes;
    }

    public View getArticleTitleContainer() {
        return articleTitleContainer;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        image = findViewById(R.id.image);
        title = findViewById(R.id.title);
        badgesContainer = findViewById(R.id.badge);
        price = findViewById(R.id.price);
        rouble = findViewById(R.id.rub);
        asterisk = findViewById(R.id.asterisk);
        compare = findViewById(R.id.compare);
        favorite = findViewById(R.id.favorite);
        remove = findViewById(R.id.delete);

        articleImage = findViewById(R.id.bg_image);
        articleBadge = findViewById(R.id.article_badge);
        articleTitle = findViewById(R.id.text_1_article);
        articleLikes = findViewById(R.id.likes);
        articleTitleContainer = findViewById(R.id.text_1_article_tint);

        // The delete button always gets a DeleteFavoriteDrawable background, whatever the layout
        // file sets.
        UIUtils.setBackground(remove, new DeleteFavoriteDrawable());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The frame's pass runs first so its measured width is known; the article views measured
        // below replace the sizes it gave them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();

        // располагаем текст на 2/3
        int widthText = (int) (width * 0.646875f) + (int) getResources().getDimension(R.dimen.card_vertical_margin);
        // The strip height is the width minus 0.646875 of it minus the card margin; e.g. width 320
        // with an 8 px margin gives 320 - (207 + 8) = 105.
        widthText = width - widthText;

        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // The background image is measured as a width-by-width square.
        int heightSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

        // изображение и плашка
        articleImage.measure(widthSpec, heightSpec);

        // The badge size comes only from dimens, independent of the card width.
        widthSpec = (int) getResources().getDimension(R.dimen.article_badge_width);
        widthSpec = MeasureSpec.makeMeasureSpec(widthSpec, MeasureSpec.EXACTLY);
        heightSpec = (int) getResources().getDimension(R.dimen.article_badge_height);
        heightSpec = MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.EXACTLY);

        articleBadge.measure(widthSpec, heightSpec);

        // текст
        widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // UNSPECIFIED makes the strip height only a hint, so the title may measure taller.
        heightSpec = MeasureSpec.makeMeasureSpec(widthText, MeasureSpec.UNSPECIFIED);

        articleTitle.measure(widthSpec, heightSpec);
        // The same UNSPECIFIED spec is passed for both dimensions, so likes measures freely in
        // width and height.
        articleLikes.measure(heightSpec, heightSpec);

        widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // The strip container is forced to exactly the derived height.
        heightSpec = MeasureSpec.makeMeasureSpec(widthText, MeasureSpec.EXACTLY);

        articleTitleContainer.measure(widthSpec, heightSpec);
        // isShown also checks the ancestors; when it is false, the frame's own measured size
        // stays.
        if (articleTitleContainer.isShown()) {
            // с видимым текстом карточка квадратная
            setMeasuredDimension(width, width);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout places all children first; only the article views are moved afterwards.
        super.onLayout(changed, left, top, right, bottom);

        int width = getWidth();
        int height = getHeight();
        // The side padding is 30/320 of the width, e.g. 30 px on a 320 px card; halved, it later
        // offsets the likes.
        int marginVert = (int) (width * 30 / 320f);
        int size = 0;

        // изображение
        articleImage.layout(0, 0, articleImage.getMeasuredWidth(), articleImage.getMeasuredHeight());

        // плашка
        size = (int) getResources().getDimension(R.dimen.article_badge_width);
        left = width - size;
        size = (int) getResources().getDimension(R.dimen.article_badge_height);
        top = size;
        // The badge sits flush against the top and right edges.
        articleBadge.layout(left, 0, width, top);

        // текст
        articleTitle.setPadding(marginVert, 0, marginVert, 0);

        left = 0;
        // The strip is 84/320 of the width tall and pinned to the bottom, e.g. from 236 to 320 on
        // a 320 px-tall card; this need not equal the height measured for it.
        size = (int) (width * 84 / 320f);
        top = height - size;
        articleTitleContainer.layout(left, top, left + width, top + size);

        marginVert = marginVert / 2;
        // Likes sits at half the padding from the top-left corner, e.g. 15 px on a 320 px card.
        articleLikes.layout(marginVert, marginVert, marginVert + articleLikes.getMeasuredWidth(), marginVert + articleLikes.getMeasuredHeight());
    }

}
