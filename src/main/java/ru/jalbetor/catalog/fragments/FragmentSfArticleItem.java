/*
 * Shows one article screen, built as a vertical stack of item views inside a StickyScrollView that
 * onCreateView creates. doInBackground loads the article and its first comment page through
 * interactors. onResult turns them into views: promo, title, body, fav/like row, related products
 * and a collapsed comments block. If the article cannot be loaded, a dialog is shown whose close
 * leaves the screen and drops the article from local data. Comments are then paged on demand
 * through Requester on BackgroundHandler, with lastCommentId and commentsLoaded as shared paging
 * state; like, favourite and bus event 111 keep the fav/like row in sync with Database.
 */
package ru.jalbetor.catalog.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.androidbus.core.Bus;

import java.util.ArrayList;

import kotlin.coroutines.Continuation;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.Application;
import ru.jalbetor.catalog.commons.DataFacade;
import ru.jalbetor.catalog.commons.LoaderDrawable;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.commons.ReceiverConnectivity;
import ru.jalbetor.catalog.container.DeletedProductContainer;
import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.interactors.GetSfArticleByIdInteractor;
import ru.jalbetor.catalog.interactors.GetSfArticleByIdInteractorImpl;
import ru.jalbetor.catalog.interactors.GetSfArticleCommentsInteractor;
import ru.jalbetor.catalog.interactors.GetSfArticleCommentsInteractorImpl;
import ru.jalbetor.catalog.listitems.ItemArticleFavLike;
import ru.jalbetor.catalog.listitems.ItemArticleItem;
import ru.jalbetor.catalog.listitems.ItemCommentButton;
import ru.jalbetor.catalog.listitems.ItemFeatured;
import ru.jalbetor.catalog.listitems.ItemLoader;
import ru.jalbetor.catalog.listitems.ShowListItem;
import ru.jalbetor.catalog.listitems.ShowListItemArticlesPromo;
import ru.jalbetor.catalog.model.sfiles.SfArticle;
import ru.jalbetor.catalog.model.sfiles.SfArticleComment;
import ru.jalbetor.catalog.model.sfiles.SfArticleCommentAnswer;
import ru.jalbetor.catalog.model.sfiles.SfArticlePromo;
import ru.jalbetor.catalog.server.Requester;
import ru.jalbetor.catalog.utils.ArticleCC;
import ru.jalbetor.catalog.utils.BackgroundHandler;
import ru.jalbetor.catalog.utils.JavaCoroutineUtils;
import ru.jalbetor.catalog.utils.L;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.wigets.stickyscroll.StickyScrollView;

/**
 * The fragment is the click listener for every item view it builds. onClick tells the like,
 * favourite, comment and featured buttons apart by view id.
 */
public class FragmentSfArticleItem extends BaseListFragment<ArticleCC> implements View.OnClickListener {

    /**
     * Cleared after the first successful onResult, so the screen-name statistic goes out once per
     * fragment instance even if the article is loaded again.
     */
    private boolean needSend = true;

    /**
     * Argument keys written by create and read by getArticleId, getArticleFromArgs and
     * isLastInFavourite.
     */
    private static final String KEY_ARTICLE = "key_1";
    private static final String KEY_ARTICLE_ID = "key_2";
    private static final String KEY_IS_LAST_IN_FAVOURITE = "key_3";
    private static final String KEY_COMMENT_OPEN = "key_comment_1";
    private static final String KEY_COMMENT_NAME = "key_comment_2";
    private static final String KEY_COMMENT_TEXT = "key_comment_3";

    /**
     * Tags carried by the comment buttons. onClick reads the tag of any view with id
     * comment_button to choose show, hide or more, so each such button must carry one of these
     * values.
     */
    private static final String KEY_BTN_SHOW = "article_comment_show";
    private static final String KEY_BTN_HIDE = "article_comment_hide";
    private static final String KEY_BTN_MORE = "article_comment_more";

    /**
     * Created in onCreate and used only to defer the comment scroll to a later pass of the loop.
     */
    private Handler mHandler;

    GetSfArticleByIdInteractor getSfArticleByIdInteractor = new GetSfArticleByIdInteractorImpl();
    GetSfArticleCommentsInteractor getSfArticleCommentsInteractor = new GetSfArticleCommentsInteractorImpl();

    /**
     * Drives whether a finished page load also scrolls the view, and flips with the show/hide
     * buttons.
     */
    private boolean isCommentsVisible = false;
    /**
     * Paging cursor for Requester.getSfArticleComments; -1 asks for the first page, and
     * fillCommentItems then sets it to the id of the last top-level comment added.
     */
    private long lastCommentId = -1;
    /**
     * Counts top-level comments only (answers are not counted). It is compared with
     * article.commentsCount to decide whether More stays visible.
     */
    private long commentsLoaded = 0;
    /**
     * Every item view is added to this view's container, so onPreload and onResult rely on
     * onCreateView having run first.
     */
    private StickyScrollView stickyScrollView = null;

    /**
     * Set only by a successful onResult. While it is null, getCategoryId returns 0 and getTitle
     * falls back to the article passed in the arguments.
     */
    private SfArticle article = null;
    private ItemArticleFavLike itemFavLike = null;
    /**
     * Kept so updatePublic can find the row's index in the container and swap in a rebuilt view at
     * the same place.
     */
    private View itemFavLikeView = null;
    private ItemArticleItem itemContent = null;
    private LinearLayout commentsHolder = null;
    private LinearLayout commentItemsContainer = null;
    private View btnCommentsShow = null;
    private View btnCommentsHide = null;
    private View btnCommentsMore = null;
    private View commentsLoader = null;

    /**
     * The passed article supplies the id used for loading and the fallback title until the full
     * article arrives; the separate id is used for the fragment tag, bus filtering and the removal
     * after the dialog.
     */
    public static FragmentSfArticleItem create(SfArticle article, long id, boolean isLastInFavourite) {
        FragmentSfArticleItem f = new FragmentSfArticleItem();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ARTICLE, article);
        args.putLong(KEY_ARTICLE_ID, id);
        args.putBoolean(KEY_IS_LAST_IN_FAVOURITE, isLastInFavourite);
        f.setArguments(args);

        return f;
    }

    public long getArticleId() {
        return getArguments().getLong(KEY_ARTICLE_ID);
    }

    private SfArticle getArticleFromArgs() {
        return getArguments().getParcelable(KEY_ARTICLE);
    }

    public long getCategoryId() {
        return article == null ? 0 : article.categoryId;
    }

    private boolean isLastInFavourite() {
        return getArguments().getBoolean(KEY_IS_LAST_IN_FAVOURITE);
    }

    /**
     * Same value as the isLastInFavourite flag given to create.
     */
    public boolean isNeedShowCategoryScreen() {
        return isLastInFavourite();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here, so it is bound to the thread that runs onCreate.
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout only provides content_container; the scroll view is made in code and fills
        // it, and setFillViewport stretches short content to the full height.
        View v = inflater.inflate(R.layout.fr_sf_article_item, container, false);
        v.setBackgroundColor(Color.WHITE);
        stickyScrollView = new StickyScrollView(getActivity());
        stickyScrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        stickyScrollView.setFillViewport(true);

        ViewGroup content_container = v.findViewById(R.id.content_container);
        content_container.addView(stickyScrollView);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        Utils.hideKeyboard(getActivity());
    }

    @Override
    public void onDestroyView() {
        // itemContent exists only after onResult has built the body, so it may still be null when
        // the view is torn down before loading finishes.
        if (itemContent != null) {
            itemContent.onPause();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // activate menu item
        ((MainActivity) getActivity()).setSelectedMenu(-14L);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // ========================================================================

    @Override
    protected void onPreload() {
        super.onPreload();

        // When offline the previous views stay as they are and no loader is shown.
        if (!ReceiverConnectivity.getInternetAvailable()) return;

        // The cleared container and loader item are replaced again by onResult, which also clears
        // the container first.
        Utils.runOnUi(new Runnable() {
            @Override
            public void run() {
                stickyScrollView.getContainer().removeAllViews();
                addListView(new ItemLoader());
            }
        });
    }

    @Override
    public Object doInBackground(Continuation continuation) throws Exception {
        // The continuation lets the suspending interactors be called from Java through
        // JavaCoroutineUtils.
        SfArticle inputArticle = getArticleFromArgs();

        ArticleCC result = new ArticleCC();
        Bundle outBundle = new Bundle();
        // The article id is narrowed to int for this bus message.
        outBundle.putInt("key_article_id", (int) inputArticle.id);
        Bus.sendResult(112, null, outBundle);

        // сначала статья
        result.article = JavaCoroutineUtils.getFromInteractorOrNull(getSfArticleByIdInteractor, new GetSfArticleByIdInteractor.Params(inputArticle.id), continuation);
        // если статьи нет (null) - предупреждение
        if (result.article == null) {
            // The dialog gets a one-element list with a placeholder article made from the current
            // title and the argument id. Returning null makes onResult ignore the result, so no
            // content is built.
            ArrayList<DeletedProductContainer> d = new ArrayList<>();
            d.add(new DeletedProductContainer(new SfArticle(getTitle(), getArticleId())));
            showDialogOnUi(d, false);
            return null;
        }

        // затем комментарии к ней
        result.comments = JavaCoroutineUtils.getFromInteractorOrThrow(getSfArticleCommentsInteractor, new GetSfArticleCommentsInteractor.Params(result.article.getId(), null), continuation);
        return result;
    }

    @Override
    protected void onResult(ArticleCC result) {
        // Covers the missing-article case from doInBackground, where the dialog is already on its
        // way.
        if (result == null || result.article == null) return;

        article = result.article;
        // Runs before relatedArticleId and relatedArticleTitle are read further down.
        article.copyRelatedArticle();
        // сбрасываем комментарии
        commentsLoaded = 0;
        lastCommentId = -1;
        // отправка статистики
        if (needSend) {
            Application.sendScreenName("ArticleScreen-" + article.getId());
            needSend = false;
        }
        // container
        stickyScrollView.getContainer().removeAllViews();
        // promo banner, кроме планшета в ландшафте
        boolean isHideByTablet = Utils.isTablet() && Utils.isLand();
        // The promo is skipped on a landscape tablet or when promoImage is null or empty; a single
        // image becomes a one-element promo array.
        if (!isHideByTablet && article.promoImage != null && !article.promoImage.isEmpty()) {
            SfArticlePromo[] promos = new SfArticlePromo[]{new SfArticlePromo(article.promoImage)};
            // add promo
            addListView(new ShowListItemArticlesPromo(promos,  false));
        }
        // title item
        String articleDate = article.getFormattedDate();
        addListView(new ItemArticleItem(article.title, articleDate + "", ItemArticleItem.Type.title));
        // content
        String content = article.content;
        // добавляем ссылку на связанную статью, если она есть
        if (article.relatedArticleId > 0 && !TextUtils.isEmpty(article.relatedArticleTitle)) {
            // Appends a link with the article: scheme. For example, id 42 with title X adds <p><a
            // href="article:42">X</a></p> to the body.
            content += "<p><a href=\"article:" + article.relatedArticleId + "\">" + article.relatedArticleTitle + "</a></p>";
        }
        // правим отображение на планшете
        if (isHideByTablet) {
            // удаляяем все теги абзацев
            String[] part = content.replace("<p>", "").replace("</p>", "").split("<img");

            StringBuilder builder = new StringBuilder();
            builder.append(part[0]);
            for (int i = 1, size = part.length; i < size; i++) {
                // Each image after the first closes the text block of the previous image and adds
                // a clearing paragraph, so the floats do not overlap.
                if (i > 1) {
                    // закрываем блоки
                    builder.append("</div>");
                    builder.append("<p style='clear:both'>&nbsp;</p>");
                }
                // чередуем стороны картинок и отступов текста
                final String float_ = "float";
                final String left = "left";
                final String right = "right";
                // Odd parts float right and even parts float left. With the example, i=1 gives an
                // image floating right whose text div has margin-right 40% and padding-right 1em;
                // i=2 does the same on the left.
                String side = i % 2 == 0 ? left : right;

                builder.append("<img style='" + float_ + ":" + side + "; width:40%'");
                // отключаем собственный атрибут style у картинки
                String[] sub = part[i].split(">", 2);
                String tempTagString = sub[0];
                // Every occurrence of "style" in the tag's attributes becomes "l", so the image's
                // own style cannot override the float and width set above.
                String tagFixed = tempTagString.replace("style", "l");
                builder.append(tagFixed + ">");
                String sideLeft = i % 2 == 0 ? left : right;
                builder.append("<div style='margin-" + sideLeft + ": 40%; " +
                        "padding-" + (i % 2 == 0 ? left : right) + ": 1em;'>");
                builder.append(sub[1]);
            }
            // Closes the text div opened for the last image. With no images, part holds only the
            // text, and the loop adds nothing before this.
            content = builder.append("</div>").toString();
        }
        // Kept in itemContent so onDestroyView can pause the body item.
        addListView(itemContent = new ItemArticleItem(content, ItemArticleItem.Type.text));
        // favorite item
        itemFavLikeView = addListView(itemFavLike = new ItemArticleFavLike(article.isFavourite(), Database.getInst().isSfArticleLiked(article.getId()), this));

        // The featured row appears only when related products exist, and its button opens the
        // first one.
        if (article.relatedProducts != null && article.relatedProducts.length > 0) {
            addListView(new ItemFeatured(this, ItemFeatured.Type.product));
        }

        // comments items
        if (!Utils.isEmpty(result.comments)) {
            btnCommentsShow = addListView(new ItemCommentButton(this, R.string.article_comment_show, KEY_BTN_SHOW), "sticky_top");
            btnCommentsHide = addListView(new ItemCommentButton(this, R.string.article_comment_hide, KEY_BTN_HIDE), "sticky_top");

            // commentsHolder stacks the items container, then the loader, then the More button, so
            // new comments always land above the loader and button.
            commentsHolder = new LinearLayout(getActivity());
            commentsHolder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            commentsHolder.setOrientation(LinearLayout.VERTICAL);
            stickyScrollView.getContainer().addView(commentsHolder);

            commentItemsContainer = new LinearLayout(getActivity());
            commentItemsContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            commentItemsContainer.setOrientation(LinearLayout.VERTICAL);
            commentsHolder.addView(commentItemsContainer);

            commentsLoader = new RelativeLayout(getActivity());
            // The loader row is 42dp high, converted to pixels with the display metrics.
            commentsLoader.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, Bus.getContext().getResources().getDisplayMetrics())));
            commentsLoader.setBackgroundDrawable(new LoaderDrawable());
            commentsHolder.addView(commentsLoader);

            // Built directly rather than through addListView, so it goes into commentsHolder
            // instead of the scroll container.
            btnCommentsMore = new ItemCommentButton(this, R.string.article_comment_more, KEY_BTN_MORE).getView(getActivity().getLayoutInflater(), null, null);
            commentsHolder.addView(btnCommentsMore);

            // The block starts collapsed: only the show button is visible.
            setCommentsVisibility(false);
        }

        // set title to activity
        getActivity().setTitle(article.getText());
    }

    /**
     * Returns null, adding nothing, once the fragment has no activity. The tag is set after the
     * view is added to the container.
     */
    private View addListView(ShowListItem item, String tag) {
        FragmentActivity activity = getActivity();
        if (activity == null) return null;

        View v = item.getView(activity.getLayoutInflater(), null, null);
        stickyScrollView.getContainer().addView(v);
        if (tag != null) v.setTag(tag);
        return v;
    }

    private View addListView(ShowListItem item) {
        return addListView(item, null);
    }

    // ========================================================================

    /**
     * обновляем статью при изменении глобал кеша
     */
    @Bus.EventTakerResult(111)
    public final void updatePublic(Bus.BusEvent event) {
        // Events for other articles are ignored by comparing against the argument id.
        if (!Utils.isThisArticle(getArticleId(), event)) return;

        if (article != null) {
            // обновляем статью сразу
            article.isInFavourite = Database.getInst().getSfArticlesFavouriteCache().contains(article.getId());
            boolean isLiked = Database.getInst().isSfArticleLiked(article.getId());
            // обновляем
            if (itemFavLike != null) {
                // меняем состояние
                itemFavLike.setInFavourite(article.isInFavourite);
                itemFavLike.setIsLiked(isLiked);
                // меняем вью
                ViewGroup container = stickyScrollView.getContainer();
                // The row is rebuilt from the updated item and put back at its old index. If the
                // old view is no longer in the container (index -1), only the item's state
                // changes.
                int index = container.indexOfChild(itemFavLikeView);
                if (index >= 0) {
                    container.removeViewAt(index);
                    itemFavLikeView = itemFavLike.getView(getActivity().getLayoutInflater(), null, null);
                    container.addView(itemFavLikeView, index);
                }
            }
        }
    }

    // ========================================================================
    // click buttons

    @Override
    public void onClick(View v) {
        String key;

        switch (v.getId()) {
            case R.id.btn_like:
                // The statistic is sent on the UI thread before the background work starts.
                Application.sendEvent("gavirt/alert/TapSfLike/" + article.id);
                BackgroundHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The server is told the new like value first, and the local like
                            // state changes only after that call returns. If it throws, Database
                            // is left as it was and a toast is shown.
                            boolean fav = Database.getInst().isSfArticleLiked(article.getId());
                            Requester.sendSfArticleLikeStat(article.getId(), !fav);
                            if (fav) {
                                Database.getInst().unLikeSfArticle(article.getId());
                            } else {
                                Database.getInst().likeSfArticle(article.getId());
                            }
                            itemFavLike.setIsLiked(!fav);
                        } catch (Exception e) {
                            L.e(e);
                            Utils.runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), R.string.error_default, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
                break;
            case R.id.btn_favorite:
                // Toggles the stored favourite and the row's state without rebuilding its view.
                // The menu button animates even when article is null.
                if (article != null) {
                    if (article.isFavourite()) {
                        Database.getInst().removeSfArticleFromFavourite(article.id);
                        itemFavLike.setInFavourite(false);
                        Application.sendEvent("gavirt/alert/TapSfDeleteFavorite/" + article.id);
                    } else {
                        Database.getInst().addSfArticleToFavourite(article.id);
                        itemFavLike.setInFavourite(true);
                        Application.sendEvent("gavirt/alert/TapSfFavorite/" + article.id);
                    }
                }
                animateMenuView();
                break;
            case R.id.comment_button:
                key = (String) v.getTag();
                switch (key) {
                    // Each opening resets the paging state and loads from the first page again, so
                    // items from an earlier opening are dropped.
                    case KEY_BTN_SHOW:
                        setCommentsVisibility(true);
                        resetComments();
                        loadMoreComments();
                        break;
                    // Hiding only collapses the block, and loaded comments stay until the next
                    // show resets them.
                    case KEY_BTN_HIDE:
                        setCommentsVisibility(false);
                        break;
                    case KEY_BTN_MORE:
                        loadMoreComments();
                        break;
                }
                break;
            case R.id.featured_button:
                // Opens the first related product only; the rest of the array is not used here.
                if (article.relatedProducts != null && article.relatedProducts.length > 0) {
                    BaseFragment fr = FragmentProductInfo.create(article.relatedProducts[0], "", "", false, 0);
                    Utils.showFragment(fr, (MainActivity) v.getContext(), true);
                    Application.sendEvent("gavirt/alert/TapSfToProduct/" + article.relatedProducts[0]);
                }
                break;
        }
    }

    /**
     * Posting through the handler delays the scroll to a later loop pass, after the comment views
     * added just before. It moves by half of the scroll view's measured height.
     */
    private void scrollViewComments() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                stickyScrollView.smoothScrollBy(0, stickyScrollView.getMeasuredHeight() / 2);
            }
        });
    }

    /**
     * More is hidden and the loader shown before the request. The page is fetched on
     * BackgroundHandler using the current lastCommentId, then drawn on the UI thread.
     */
    private void loadMoreComments() {
        setCommentsBottomVisibility(false, true);
        BackgroundHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    final SfArticleComment[] list = Requester.getSfArticleComments(article.getId(), lastCommentId);
                    Utils.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            fillCommentItems(list);
                            if (isCommentsVisible) {
                                scrollViewComments();
                            }
                        }
                    });
                } catch (Exception e) {
                    Utils.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), R.string.error_default, Toast.LENGTH_SHORT).show();
                            // On failure the loader is hidden, and More comes back only if fewer
                            // comments are loaded than commentsCount. Example: 10 of 25 loaded
                            // brings More back.
                            setCommentsBottomVisibility(commentsLoaded < article.commentsCount, false);
                        }
                    });
                }
            }
        });
    }

    // ------------------
    // comments buttons

    private void resetComments() {
        // Puts paging back to the first page and clears drawn comments. loadMoreComments must
        // follow it to fill the block again.
        lastCommentId = -1;
        commentsLoaded = 0;
        commentItemsContainer.removeAllViews();
    }

    /**
     * Show and hide are always opposite, and the holder follows the hide button.
     */
    private void setCommentsVisibility(boolean visibility) {
        isCommentsVisible = visibility;
        Utils.setVisibility(btnCommentsShow, visibility ? View.GONE : View.VISIBLE);
        Utils.setVisibility(btnCommentsHide, visibility ? View.VISIBLE : View.GONE);
        Utils.setVisibility(commentsHolder, visibility ? View.VISIBLE: View.GONE);
    }

    /**
     * The More button and the loader are set separately, so both can be hidden at once, as after
     * the last page.
     */
    private void setCommentsBottomVisibility(boolean isMore, boolean isLoading) {
        Utils.setVisibility(btnCommentsMore, isMore ? View.VISIBLE: View.GONE);
        Utils.setVisibility(commentsLoader, isLoading ? View.VISIBLE: View.GONE);
    }

    private void fillCommentItems(SfArticleComment[] list) {
        // commentsLoaded is read here together with this page's size. More stays visible only while
        // that sum is below commentsCount and the page held at least 10 comments. Example: total
        // 25, 10 loaded, a page of 10 keeps More; a page of 4 hides it.
        setCommentsBottomVisibility(list != null && list.length >= 10 && commentsLoaded + list.length < article.commentsCount, false);

        // The button state is updated first, even when the view is gone or the page is empty.
        if (getView() == null || commentItemsContainer == null || Utils.isEmpty(list)) return;
        for (int i = 0; i < list.length; i++) {
            // Each comment gets a header of the form "name, formatted date", and its answers
            // follow directly below it.
            ItemArticleItem itemComment = new ItemArticleItem(list[i].text, list[i].name + ", " + list[i].getFormattedDate(), ItemArticleItem.Type.comment);
            commentItemsContainer.addView(itemComment.getView(getActivity().getLayoutInflater(), null, null));

            if (!Utils.isEmpty(list[i].answers)) {
                for (SfArticleCommentAnswer answer: list[i].answers) {
                    ItemArticleItem itemAnswer = new ItemArticleItem(answer.text, answer.name + ", " + answer.getFormattedDate(), ItemArticleItem.Type.answer);
                    commentItemsContainer.addView(itemAnswer.getView(getActivity().getLayoutInflater(), null, null));
                }
            }

            // Runs after the answers, so the cursor and the count advance once per top-level
            // comment.
            lastCommentId = list[i].id;
            commentsLoaded++;
        }
    }

    // ========================================================================

    private void animateMenuView() {
        // Does nothing when detached or hosted by an activity other than MainActivity.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (activity instanceof MainActivity) {
            ((MainActivity) activity).animateMenuButton();
        }
    }

    @Override
    public String getFragmentTag() {
        // For example, argument id 42 gives "sf_item_42".
        return "sf_item_" + getArticleId();
    }

    @Override
    protected String getTitle() {
        // Before the article is loaded, the title comes from the article passed in the arguments.
        return article != null ? article.getText() : getArticleFromArgs().title;
    }

    // ========================================================================
    // delete product dialog

    private void showDialogOnUi(final ArrayList<DeletedProductContainer> list, final boolean errorProduct) {
        // doInBackground calls this off the UI thread, so showing the dialog is posted to the UI
        // thread; any exception while showing it is only logged.
        Utils.runOnUi(new Runnable() {
            @Override
            public void run() {
                try {
                    showDialog(list, errorProduct);
                } catch (Exception e) {
                    L.e(e);
                }
            }
        });
    }

    private void showDialog(ArrayList<DeletedProductContainer> list, final boolean errorProduct) {
        // Without a view no dialog is shown, and the screen stays as it is.
        View v = getView();
        if (v == null) return;
        FragmentProductDialog dialog = FragmentProductDialog.getInstance(list, errorProduct);
        dialog.setOnProductDialogListener(new FragmentProductDialog.OnProductDialogListener() {
            @Override
            public void onClose(boolean positive) {
                // On either answer the screen is popped, and then the article is removed from
                // DataFacade by its argument id.
                final FragmentActivity activity = getActivity();
                if (activity == null) return;
                activity.onBackPressed();
                DataFacade.removeSfArticle(getArticleId());
            }
        });
        dialog.show(getChildFragmentManager(), null);
    }
}
