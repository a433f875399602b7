/*
 * Builds the support screen for one category from fragment arguments: a category id, a name, an
 * optional model and an optional Info array. onCreate copies these into fields, and doInBackground
 * reads them to load articles for the category. When a model is set, it also loads instructions
 * and a support answer, whose info replaces mInfo. onResult turns the loaded container into list
 * rows: a FAQ title, up to three articles, a "more" row, up to three instructions, and a button.
 * The button hands mInfo, as it stands at click time, to FragmentSupportFindAnswer.
 */
package ru.jalbetor.catalog.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.BrowserActivity;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.commons.SupportFaqActivity;
import ru.jalbetor.catalog.container.SupportFaqContainer;
import ru.jalbetor.catalog.interactors.GetArticleByCategoryIdInteractor;
import ru.jalbetor.catalog.interactors.GetArticleByCategoryIdInteractorImpl;
import ru.jalbetor.catalog.interactors.GetInstructionInteractor;
import ru.jalbetor.catalog.interactors.GetInstructionInteractorImpl;
import ru.jalbetor.catalog.interactors.GetSupportAnswerInteractor;
import ru.jalbetor.catalog.interactors.GetSupportAnswerInteractorImpl;
import ru.jalbetor.catalog.listitems.support.ItemButton;
import ru.jalbetor.catalog.listitems.support.ItemDivider;
import ru.jalbetor.catalog.listitems.support.ItemFAQ;
import ru.jalbetor.catalog.listitems.support.ItemInstruction;
import ru.jalbetor.catalog.listitems.support.ItemMore;
import ru.jalbetor.catalog.listitems.support.ItemTitle;
import ru.jalbetor.catalog.listitems.support.SupportListItem;
import ru.jalbetor.catalog.model.support.Info;
import ru.jalbetor.catalog.model.support.SupportAnswer;
import ru.jalbetor.catalog.utils.JavaCoroutineUtils;
import ru.jalbetor.catalog.utils.Utils;

public class FragmentSupportFaq extends BaseListFragment<SupportFaqContainer> {

    private static final String KEY_CATEGORY_NAME = "key_category_name";

    public static final String KEY_INFO = "key_info";

    public static final String KEY_MODEL = "key_model";

    GetSupportAnswerInteractor getSupportAnswerInteractor = new GetSupportAnswerInteractorImpl();

    GetArticleByCategoryIdInteractor getArticleByCategoryIdInteractor = new GetArticleByCategoryIdInteractorImpl();

    GetInstructionInteractor getInstructionInteractor = new GetInstructionInteractorImpl();

    /**
     * Fallback for mCategoryId when the arguments hold no category id.
     */
    private static final long DEFAULT_ID = -1;

    private long mCategoryId;

    private String mModel;

    private String mCategoryName;

    /**
     * Contact entries passed on to FragmentSupportFindAnswer; filled from the arguments and
     * possibly replaced by doInBackground.
     */
    private Info[] mInfo;

    public FragmentSupportFaq() {
    }

    /**
     * No model, so doInBackground skips instructions and the support answer, and the info given
     * here is all the button ever uses.
     */
    public static FragmentSupportFaq create(long categoryId, String categoryName, Info[] info) {
        return create(categoryId, categoryName, null, info);
    }

    /**
     * No info, so mInfo stays null unless the support answer loaded for the model supplies one.
     */
    public static FragmentSupportFaq create(long categoryId, String categoryName, String model) {
        return create(categoryId, categoryName, model, null);
    }

    /**
     * The model is stored only when non-empty, so an empty model reads back as null and counts as
     * no model. A null info array is stored as is.
     */
    public static FragmentSupportFaq create(long categoryId, String categoryName, String model, Info[] info) {
        FragmentSupportFaq fragment = new FragmentSupportFaq();
        Bundle bundle = new Bundle();
        bundle.putLong("key_category_id", categoryId);
        if (!TextUtils.isEmpty(model)) {
            bundle.putString(KEY_MODEL, model);
        }
        bundle.putString(KEY_CATEGORY_NAME, categoryName);
        bundle.putParcelableArray(KEY_INFO, info);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments every field keeps its Java default, so mCategoryId is 0 rather than
        // DEFAULT_ID.
        if (args == null) {
            return;
        }
        mCategoryId = args.getLong("key_category_id", DEFAULT_ID);
        mModel = args.getString(KEY_MODEL);
        mCategoryName = args.getString(KEY_CATEGORY_NAME);
        Parcelable[] info = args.getParcelableArray(KEY_INFO);
        // getParcelableArray returns Parcelable[], so each element is cast into a new Info[]. A
        // null or empty array leaves mInfo null.
        if (Utils.isEmpty(info)) {
            return;
        }
        mInfo = new Info[info.length];
        for (int i = 0; i < mInfo.length; i++) {
            mInfo[i] = (Info) info[i];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fr_support_faq, container, false);
        ListView list = root.findViewById(android.R.id.list);
        // The list shares the base class adapter, which onResult fills later.
        list.setAdapter(showListAdapter);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title comes from the arguments and is null when they were missing.
        getActivity().setTitle(mCategoryName);
        ((MainActivity) getActivity()).setSelectedMenu(-9L);
    }

    @Override
    public Object doInBackground(Continuation continuation) throws Exception {
        final SupportFaqContainer container = new SupportFaqContainer();
        // Articles load for every category whether or not a model is set, and the call sits
        // outside the try block below.
        container.articlesCategory = JavaCoroutineUtils.getFromInteractorOrNull(getArticleByCategoryIdInteractor, new GetArticleByCategoryIdInteractor.Params(mCategoryId), continuation);
        try {
            // Instructions and the support answer depend on the model, so both are skipped when no
            // model was given.
            if (!TextUtils.isEmpty(mModel)) {
                container.instructions = JavaCoroutineUtils.getFromInteractorOrNull(getInstructionInteractor, new GetInstructionInteractor.Params(mModel), continuation);
                SupportAnswer supportAnswer = JavaCoroutineUtils.getFromInteractorOrNull(getSupportAnswerInteractor, continuation);
                if (supportAnswer != null) {
                    // The answer's info overwrites any info from the arguments, even when the
                    // answer's array is itself null.
                    mInfo = supportAnswer.info;
                }
            }
        } catch (Exception e) {
            Log.d("vfvz", "zdvzd");
        }
        return container;
    }

    @Override
    protected void onResult(final SupportFaqContainer container) {
        if (container == null) {
            return;
        }
        // With neither articles nor instructions, no items are set and the list keeps its current
        // contents.
        if (Utils.isEmpty(container.articlesCategory) && Utils.isEmpty(container.instructions)) {
            return;
        }
        List<SupportListItem> items = new ArrayList<SupportListItem>();

        ItemTitle articleTitle = new ItemTitle(getString(R.string.support_title_faq));
        items.add(articleTitle);
        // The divider under the title is added only when Utils.isLand() is false.
        if (!Utils.isLand()) {
            items.add(new ItemDivider());
        }

        // Articles may be missing when only instructions were loaded
        final int articlesSize = container.articlesCategory == null ? 0 : Math.min(container.articlesCategory.length, 3);
        // At most three articles are shown. With five articles, articlesSize is 3 and rows 0 to 2
        // are added, each followed by a divider.
        for (int i = 0; i < articlesSize; i++) {
            final ItemFAQ itemFAQ = new ItemFAQ(container.articlesCategory[i]);
            // A final copy of the index lets the anonymous listener look up its own article.
            final int itemNumber = i;
            itemFAQ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page URL is built from the clicked article's seqId.
                    String url = "http://www.samsung.com/ru/support/skp/faq/" + container.articlesCategory[itemNumber].seqId + "/";
                    Intent intent = BrowserActivity.create(v.getContext(), url, getString(R.string.title_faq));
                    Utils.showActivity(getActivity(), intent);
                }
            });
            items.add(itemFAQ);
            items.add(new ItemDivider());
        }

        // The "more" row is added even when articlesCategory is null, and it passes that array,
        // null or not, to SupportFaqActivity.
        ItemMore itemMore = new ItemMore(getString(R.string.support_more));
        itemMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = SupportFaqActivity.create(getActivity(), container.articlesCategory);
                startActivity(intent);
                // The transition override is applied right after startActivity, so it animates
                // this launch.
                getActivity().overridePendingTransition(R.anim.activity_filter_open_enter, R.anim.activity_filter_open_exit);
            }
        });
        items.add(itemMore);

        if (!Utils.isEmpty(container.instructions)) {
            ItemTitle instructionTitle = new ItemTitle(getString(R.string.support_title_instruction));
            items.add(instructionTitle);
            items.add(new ItemDivider());
            // Instructions use the same cap of three as articles.
            final int instructionsSize = Math.min(container.instructions.length, 3);
            for (int i = 0; i < instructionsSize; i++) {
                final ItemInstruction itemInstruction = new ItemInstruction(container.instructions[i]);
                final int itemNumber = i;
                itemInstruction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The instruction's file string is opened with ACTION_VIEW by whatever app
                        // handles that URI.
                        final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(container.instructions[itemNumber].file));
                        startActivity(browserIntent);
                    }
                });
                items.add(itemInstruction);
                items.add(new ItemDivider());
            }
        }

        // The button is always added. Its listener reads mInfo when clicked and does nothing if it
        // is null or empty.
        ItemButton itemButton = new ItemButton();
        itemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isEmpty(mInfo)) {
                    return;
                }
                Utils.showFragment(FragmentSupportFindAnswer.create(mInfo), (MainActivity) getActivity(), true);
            }
        });
        items.add(itemButton);

        showListAdapter.setData(items, false);
    }



}
