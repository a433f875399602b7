package ru.jalbetor.catalog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.DefaultContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsInflateTmpTest {
    @After public void tearDown() { DefaultContextExtKt.stopKoin(); }
    @Test public void inflateAll() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inf = LayoutInflater.from(a);
        StringBuilder bad = new StringBuilder();
        for (String name : new String[]{"layout_bundled_product_text_divider","layout_button_buy","layout_button_buy_2","layout_button_comment","layout_button_compare","layout_button_featured","layout_button_product_comment","layout_card_bundled_product","layout_cardv2_article","layout_cardv2_category","layout_cardv2_product","layout_cardv2_related_article","layout_cardv2_related_product","layout_cardv2_subcategory","layout_cart_space_item","layout_category_list","layout_category_tile_2","layout_category_tile_3","layout_category_tile_4","layout_color_selector","layout_description","layout_empty_view","layout_fav_like_button","layout_feature","layout_feature_background","layout_feature_icon","layout_feature_video","layout_feature_wide","layout_features_icon_icon","layout_features_icon_image","layout_features_icon_video","layout_features_image_icon","layout_features_image_image","layout_features_image_video","layout_features_video_icon","layout_features_video_image","layout_features_video_video","layout_feedback_item","layout_filter_button","layout_filter_detail","layout_filter_header_item","layout_filter_item","layout_filter_panel","layout_filter_range","layout_filter_value","layout_gallery","layout_gallery_item","layout_gift_description","layout_horizontal_menu","layout_horizontal_scroll","layout_in_compare_panel","layout_list_divider_text","layout_load_cat_save_but","layout_loader","layout_menu_divider","layout_menu_divider_text","layout_new_filter_panel","layout_new_filter_row","layout_new_menu_divider","layout_new_view_specs","layout_news","layout_news_item_image","layout_news_item_text","layout_news_item_title","layout_news_item_validity","layout_news_tablet","layout_order_item","layout_prod_name","layout_prod_price","layout_product_more_reviews","layout_product_review","layout_product_space_item","layout_product_text_divider","layout_profile_divider","layout_profile_notification","layout_profile_notifications","layout_promo","layout_promo_block","layout_search_result","layout_sf_article_item_answer","layout_sf_article_item_comment","layout_sf_article_item_comment_title","layout_sf_article_item_like","layout_sf_article_item_text","layout_sf_article_item_title","layout_sf_article_promo","layout_sf_article_promo_image","layout_sf_article_row_search","layout_sf_articles_promo_block","layout_spec","layout_spec_image_item","layout_spec_plus","layout_spec_tablet","layout_spec_title","layout_support","layout_support_button","layout_support_divider","layout_support_faq","layout_support_faq_search","layout_support_favorite","layout_support_find_answer_contact","layout_support_find_answer_other","layout_support_find_answer_social","layout_support_find_answer_title","layout_support_instruction","layout_support_more","layout_support_title","layout_switch","layout_text_divider","layout_theme","layout_theme_catalog","layout_theme_notifications","layout_title","layout_user_profile","layout_view_spec_cell","layout_view_specs","menu_category","menu_standard","mini_menu_profile","mini_menu_standard"}) {
            try {
                int id = a.getResources().getIdentifier(name, "layout", a.getPackageName());
                FrameLayout parent = new FrameLayout(a);
                View v = inf.inflate(id, parent, false);
                parent.addView(v);
                parent.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
                parent.layout(0, 0, 720, parent.getMeasuredHeight());
            } catch (Throwable t) {
                Throwable c = t; while (c.getCause() != null) c = c.getCause();
                bad.append(name).append(": ").append(c).append('\n');
            }
        }
        System.out.println("INFLATE-RESULT\n" + bad);
    }
}
