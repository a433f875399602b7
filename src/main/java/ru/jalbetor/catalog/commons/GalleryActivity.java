/*
 * Full-screen, swipeable gallery of a product's media. The intent carries the media list, the
 * product name and the index to open at. A ViewPager backed by TouchImageAdapter creates one
 * zoomable TouchImageView per page and loads each image from ImageUrlUtils.createFullGalleryUrl.
 * The page listener and the previous/next buttons keep the "n of total" title, the button
 * visibility and the neighbours' zoom in step with the selected page. onPause records in the
 * intent whether the internet was up. When connectivity returns, either onResume or bus event 104
 * calls notifyDataSetChanged, and because getItemPosition returns POSITION_NONE every page is
 * rebuilt and its image requested again.
 */
package ru.jalbetor.catalog.commons;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidbus.core.Bus;

import java.util.ArrayList;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.fcm.FcmActivity;
import ru.jalbetor.catalog.model.Media;
import ru.jalbetor.catalog.utils.ImageUrlUtils;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.wigets.TextView;
import ru.jalbetor.catalog.wigets.image.TouchImageView;

public class GalleryActivity extends FcmActivity implements View.OnClickListener {

    private ImageButton btnLeft;
    private ImageButton btnRight;
    private View subTitleContainer;
    private TextView tvTitle;

    private static final String KEY_MEDIA = "key_media";
    private static final String KEY_PRODUCT_NAME = "key_product_name";
    private static final String KEY_CURRENT_IMAGE = "key_current_image";
    /**
     * Only onPause writes this key, into the activity's own intent; createIntent never sets it.
     */
    private static final String KEY_WAS_INTERNET_AVAILABLE = "key_was_internet_available";
    private TouchImageAdapter pagerAdapter;
    private ViewPager mViewPager;

    public static Intent createIntent(Context context, ArrayList<Media> media, String productName, int currentImage) {
        Intent intent = new Intent(context, GalleryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(KEY_MEDIA, media);
        bundle.putString(KEY_PRODUCT_NAME, productName);
        bundle.putInt(KEY_CURRENT_IMAGE, currentImage);
        intent.putExtras(bundle);
        return intent;
    }

    private ArrayList<Media> getMediaFromIntent() {
        return getIntent().getExtras().getParcelableArrayList(KEY_MEDIA);
    }

    private int getCurrentImage() {
        return getIntent().getExtras().getInt(KEY_CURRENT_IMAGE);
    }

    private String getProductName() {
        return getIntent().getExtras().getString(KEY_PRODUCT_NAME);
    }

    /**
     * Defaults to true, so the first onResume, which runs before any onPause, never triggers a
     * reload.
     */
    private boolean wasInternetAvailable() {
        return getIntent().getExtras().getBoolean(KEY_WAS_INTERNET_AVAILABLE, true);
    }

    /**
     * Handler for bus result event 104. It reloads pages only while the activity is resumed; if
     * the activity is paused, the check in onResume covers the change instead.
     */
    @Bus.EventTakerResult(104)
    public synchronized void onInternetUp() {
        if (isActivityResumed() && pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_gallery);

        tvTitle = findViewById(R.id.title);
        TextView btnClose = findViewById(R.id.btn_action_left);
        btnClose.setText(R.string.close);
        btnClose.setOnClickListener(this);
        //外层的初始化
        subTitleContainer = findViewById(R.id.sub_title_container);

        TextView tvSubTitle = findViewById(R.id.sub_title);
        tvSubTitle.setText(getProductName());
        TextView tvSubTitleTransparent = findViewById(R.id.sub_title_transparent);
        tvSubTitleTransparent.setText(getProductName());

        mViewPager = findViewById(R.id.view_pager);

        //重点核心在这里 前面全部是视图的初始化
        final ArrayList<Media> medias = getMediaFromIntent();
        pagerAdapter = new TouchImageAdapter(medias);

        // The title is 1-based. Opening at index 2 of 5 media passes 3 and 5 to the title_gallery
        // format.
        setTitle(getString(R.string.title_gallery,
                getCurrentImage() + 1,
                pagerAdapter.getCount()));

        mViewPager.setAdapter(pagerAdapter);

        final int currentImage = getCurrentImage();
        // The start page is set before the listener is attached, so onPageSelected does not fire
        // for it. That is why the button visibility for the start page is set by hand at the end
        // of onCreate.
        mViewPager.setCurrentItem(currentImage);
        // btnLeft and btnRight are assigned further down in onCreate; the listener reads them only
        // when a page is selected later.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            private final int DEFAULT_CURRENT_PAGE = 0;
            private int currentPage = DEFAULT_CURRENT_PAGE;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Pages next to the selected one that are still zoomed are reset. For example,
                // landing on page 3 resets pages 2 and 4, so swiping back shows them at normal
                // size. getItem returns null for a neighbour whose view is not instantiated, which
                // the null checks skip.
                if (position > 0) {
                    TouchImageView itemLeft = pagerAdapter.getItem(currentPage - 1);
                    if (itemLeft != null && !itemLeft.isNormalSize())
                        itemLeft.setImageToNoramlSize();
                }

                TouchImageView itemRight = pagerAdapter.getItem(currentPage + 1);
                if (itemRight != null && !itemRight.isNormalSize())
                    itemRight.setImageToNoramlSize();

                setTitle(getString(R.string.title_gallery, position + 1, pagerAdapter.getCount()));

                // The previous button is hidden on the first page and the next button on the last
                // page.
                btnLeft.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                btnRight.setVisibility(position == pagerAdapter.getCount() - 1 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        btnLeft = findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(this);
        btnLeft.setVisibility(currentImage == 0 ? View.GONE : View.VISIBLE);
        btnRight = findViewById(R.id.btn_right);
        btnRight.setOnClickListener(this);
        // With an empty media list the count is 0, so neither comparison matches index 0 against
        // -1 and only the left button is hidden.
        btnRight.setVisibility(currentImage == pagerAdapter.getCount() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        ImageUrlUtils.onSizeChanged();
        // Pages are reloaded only when the internet was down at the last pause and is up now.
        if (ReceiverConnectivity.getInternetAvailable() && !wasInternetAvailable() && pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the connectivity state at pause time so onResume can detect that the connection
        // came back in between.
        getIntent().putExtra(KEY_WAS_INTERNET_AVAILABLE, ReceiverConnectivity.getInternetAvailable());
    }

    @Override
    public void setTitle(CharSequence title) {
        // Appending "" turns any CharSequence into a String; a null title becomes the text "null".
        Utils.setStrText(tvTitle, title + "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_action_left:
                finish();
                break;
            case R.id.btn_left:
                int selectedLeft = mViewPager.getCurrentItem();
                // The bounds check keeps the pager from moving past the first page; the right case
                // does the same for the last page.
                if (selectedLeft > 0) {
                    mViewPager.setCurrentItem(selectedLeft - 1);
                }
                break;
            case R.id.btn_right:
                int selectedRight = mViewPager.getCurrentItem();
                if (selectedRight < pagerAdapter.getCount() - 1) {
                    mViewPager.setCurrentItem(selectedRight + 1);
                }
                break;
        }
    }

    //List的Adapter
    class TouchImageAdapter extends PagerAdapter {

        private final ArrayList<Media> medias;
        /**
         * Holds the live page views by position so onPageSelected can reach the neighbouring
         * pages. Entries are added in instantiateItem and removed in destroyItem.
         */
        private final SparseArray<TouchImageView> sparseArray = new SparseArray<>();

        public TouchImageAdapter(ArrayList<Media> medias) {
            // A null list becomes empty, so getCount returns 0 and no pages are created.
            this.medias = medias != null ? medias : new ArrayList<Media>();
        }

        @Override
        public int getCount() {
            return medias.size();
        }

        public TouchImageView getItem(int pos) {
            return sparseArray.get(pos);
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            // Each newly created page resets the subtitle bar to half transparency until that
            // page's zoom changes it.
            subTitleContainer.setAlpha(0.5f);
            //特殊的ImageView
            TouchImageView imageView = new TouchImageView(container.getContext());
            imageView.setOnScaleChangeListener(new TouchImageView.OnScaleChangeListener() {
                @Override
                public void onScaleChange(float scaleFactor) {
                    // The subtitle alpha is 0.5 + scaleFactor / 200 for a positive scale. For
                    // example, a scaleFactor of 40 gives 0.5 + 0.2 = 0.7, and a zero or negative
                    // factor leaves it at 0.5.
                    float cf = 0;
                    if (scaleFactor > 0) {
                        cf = (scaleFactor / 100f) / 2;
                    }
                    float subTitleContainerAlpha = 0.5f + cf;
                    subTitleContainer.setAlpha(subTitleContainerAlpha);
                }
            });
            //ImageUrlUtils.createFullGalleryUrl方法需要传递一个url
            imageView.setUrl(ImageUrlUtils.createFullGalleryUrl(medias.get(position).url));
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Setting a listener, even an empty one, marks the view clickable.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            sparseArray.append(position, imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Removing the entry keeps getItem from returning views that are no longer in the
            // pager.
            sparseArray.remove(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and re-instantiate every page,
            // which is how images are reloaded after connectivity returns.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
