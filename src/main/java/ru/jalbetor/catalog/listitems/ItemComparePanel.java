/*
 * Keeps two compare panels in step: one container passed in from outside and one inflated inside
 * the list row. Each panel shows how many items are in comparison, with a label whose form depends
 * on the count. Both panels are hidden when the count is zero. getView binds the row and stores
 * its Holder in lastHolder; setMaxHInternetError, layoutInternetError and closeComparePanel act
 * only on that holder and do nothing before the first getView. A close-button tap animates both
 * panels shut, then zeroes count and removes catId from the compare data in Database.
 */
package ru.jalbetor.catalog.listitems;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidbus.core.Bus;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.CompareActivity;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.utils.AnimationUtils;
import ru.jalbetor.catalog.utils.Const;
import ru.jalbetor.catalog.wigets.ComparePanelRelativeLayout;

public class ItemComparePanel implements ShowListItem {

    /**
     * Starts at -1. The setter pushes any value to the current holder at once, but getView
     * re-applies only the value 0.
     */
    private int maxHInternetError = -1;

    private ComparePanelRelativeLayout containerCompare;

    /**
     * Shared with Holder.onClick, which reads it to gate the compare screen and resets it when the
     * close animation ends.
     */
    private int count;

    private long catId;

    /**
     * Holder of the most recently bound row. It stays null until getView runs.
     */
    private Holder lastHolder = null;

    public ItemComparePanel(int count, long catId, ComparePanelRelativeLayout container) {
        this.count = count;
        this.catId = catId;
        containerCompare = container;
        fillComparePanel(containerCompare, count);
    }

    /**
     * Static so that both the constructor and Holder.fill can use it on either panel. Label
     * examples: 12 falls in 11..19 and gets in_compare_5; 21 has last digit 1 and gets
     * in_compare_1; 23 gets in_compare_2; 25 gets in_compare_5. At zero the texts are left as they
     * were, but the panel is hidden.
     */
    private static void fillComparePanel(ComparePanelRelativeLayout container, int count) {
        TextView textComparePanel = container.findViewById(R.id.in_compare_text);
        TextView textCount = container.findViewById(R.id.text_count);
        if (count > 0) {
            textCount.setText(String.valueOf(count));
            // choose the plural form of the label for the count
            if (count > 10 && count < 20) {
                textComparePanel.setText(Bus.getContext().getResources().getString(R.string.in_compare_5));
            } else {
                int num = count % 10;
                if (num == 1) {
                    textComparePanel.setText(Bus.getContext().getResources().getString(R.string.in_compare_1));
                } else if (num > 1 && num < 5) {
                    textComparePanel.setText(Bus.getContext().getResources().getString(R.string.in_compare_2));
                } else {
                    textComparePanel.setText(Bus.getContext().getResources().getString(R.string.in_compare_5));
                }
            }
        }

        container.setMaxH(count > 0 ? -1 : 0);
        container.setVisibility(count>0?View.VISIBLE:View.GONE);
    }

    public void setMaxHInternetError(int maxHInternetError) {
        this.maxHInternetError = maxHInternetError;
        if (this.lastHolder != null) {
            this.lastHolder.containerConnectionError.setMaxH(maxHInternetError);
        }
    }

    public int getCount() {
        return count;
    }

    /**
     * Only stores the value; the panels show it after the next getView calls fill.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void layoutInternetError() {
        if (lastHolder != null) {
            lastHolder.containerConnectionError.requestLayout();
        }
    }

    public void closeComparePanel(){
        if(lastHolder != null) {
            lastHolder.closeComparePanel(null);
        }
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_in_compare_panel, parent, false);
            lastHolder = new Holder(convertView, containerCompare);
            convertView.setTag(lastHolder);
        } else {
            lastHolder = (Holder) convertView.getTag();
        }

        lastHolder.fill(count);

        // A fresh or recycled row gets the collapsed state again here; other values reach the row
        // only through the setter.
        if (maxHInternetError == 0) {
            lastHolder.containerConnectionError.setMaxH(0);
        }

        lastHolder.containerConnectionError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtils.animateInternetErrorPanel(v.findViewById(R.id.reload));
            }
        });
        return convertView;
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public int getViewType() {
        return ITEM_COMPARE_PANEL;
    }

    /**
     * Serves as both click handler and the TypeEvaluator of the close animation, so evaluate also
     * writes each step's height into both panels.
     */
    class Holder implements View.OnClickListener, TypeEvaluator<Integer> {

        ComparePanelRelativeLayout containerConnectionError;
        ComparePanelRelativeLayout[] containerCompare;

        Holder(View view, ComparePanelRelativeLayout containerCompareCategory) {
            containerConnectionError = view.findViewById(R.id.internet_error_panel);

            containerCompare = new ComparePanelRelativeLayout[2];
            // Slot 0 is the outside panel and slot 1 is the in-row panel; fill and evaluate always
            // update both.
            containerCompare[0] = containerCompareCategory;
            containerCompare[1] = view.findViewById(R.id.compare_panel);

            // Close buttons in both panels are routed to the same onClick, so either one collapses
            // both panels.
            containerCompareCategory.findViewById(R.id.compare_close_button).setOnClickListener(this);
            view.findViewById(R.id.compare_close_button).setOnClickListener(this);

            containerCompare[0].setOnClickListener(this);
            containerCompare[1].setOnClickListener(this);
        }

        void fill(int count) {
            fillComparePanel(containerCompare[0], count);
            fillComparePanel(containerCompare[1], count);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.compare_panel:
                    // Comparing needs at least two items, so with count 1 a tap does nothing. The
                    // cast requires the view's context to be a MainActivity.
                    if (count > 1) {
                        ((MainActivity) v.getContext())
                                .startActivityForResult(CompareActivity.createIntentFor(v.getContext(), catId, ""), MainActivity.REQUEST_CODE_COMPARE);
                    }
                    break;

                case R.id.compare_close_button:
                    closeComparePanel(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Runs only after the panels have fully collapsed. The next getView
                            // then calls fill(0), which keeps them hidden.
                            count = 0;
                            Database.getInst().removeCompareCat(catId);
                        }
                    });
                    break;

            }
        }

        @Override
        public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
            // Linear interpolation; for example, start 120, end 0 and fraction 0.25 give 120 +
            // 0.25 * -120 = 90.
            int value = (int) (startValue + fraction * (endValue - startValue));
            containerCompare[0].setMaxH(value);
            containerCompare[1].setMaxH(value);
            containerCompare[0].requestLayout();
            containerCompare[1].requestLayout();
            return value;
        }

        public void closeComparePanel(AnimatorListenerAdapter listener){
            // The start height is taken from the outside panel alone, and both panels follow that
            // same value down to 0.
            final ValueAnimator animateClosePanel = ValueAnimator.ofObject(this,
                    containerCompare[0].getMeasuredH(),
                    0)
                    .setDuration(Const.ANIMATION_TIME);
            // The outer closeComparePanel passes null, so collapsing from outside leaves count and
            // the database unchanged.
            if(listener != null) {
                animateClosePanel.addListener(listener);
            }
            animateClosePanel.start();
        }
    }

}
