/*
 * Shows ways to get support, built from an Info array passed in the arguments. The list always has
 * a title, a social row built from the vkontakte and facebook entries, and an "other" row. Chat,
 * email and phone rows follow, each only when an entry of that type exists, each preceded by a
 * divider, with a final divider closing the list. getInfo supplies each row's entry by type.
 * Social clicks open the entry's value with ACTION_VIEW, a phone click opens the dialer, and other
 * contacts open their value in BrowserActivity.
 */
package ru.jalbetor.catalog.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.BrowserActivity;
import ru.jalbetor.catalog.listitems.support.ItemDivider;
import ru.jalbetor.catalog.listitems.support.ItemFindAnswerContact;
import ru.jalbetor.catalog.listitems.support.ItemFindAnswerOther;
import ru.jalbetor.catalog.listitems.support.ItemFindAnswerSocial;
import ru.jalbetor.catalog.listitems.support.ItemFindAnswerTitle;
import ru.jalbetor.catalog.listitems.support.SupportListItem;
import ru.jalbetor.catalog.model.support.Info;
import ru.jalbetor.catalog.utils.Utils;

public class FragmentSupportFindAnswer extends BaseListFragment {

    /**
     * Null when the arguments are missing or the array is empty; getInfo then returns null for
     * every type, so only the fixed rows and the final divider appear.
     */
    private Info[] mInfo;

    public FragmentSupportFindAnswer() {
    }

    public static FragmentSupportFindAnswer create(Info[] info) {
        FragmentSupportFindAnswer fragment = new FragmentSupportFindAnswer();
        Bundle bundle = new Bundle();
        // The literal key matches FragmentSupportFaq.KEY_INFO, which onCreate reads back.
        bundle.putParcelableArray("key_info", info);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        Parcelable[] info = args.getParcelableArray("key_info");
        if (Utils.isEmpty(info)) {
            return;
        }
        mInfo = new Info[info.length];
        // The array comes back typed Parcelable[], so each element is cast into a new Info[].
        for (int i = 0; i < info.length; i++) {
            mInfo[i] = (Info) info[i];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fr_support_find_answer, container, false);
        ListView list = root.findViewById(android.R.id.list);
        list.setAdapter(showListAdapter);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<SupportListItem> items = new ArrayList<>();
        items.add(new ItemFindAnswerTitle());

        // Either argument may be null when no entry of that type exists.
        ItemFindAnswerSocial itemSocial = new ItemFindAnswerSocial(getInfo(Info.Type.vkontakte), getInfo(Info.Type.facebook));
        itemSocial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked entry is read from the view's tag, and an empty value ends the click
                // with no action.
                Info item = (Info) v.getTag();
                Uri uri = TextUtils.isEmpty(item.value) ? null : Uri.parse(item.value);
                if (uri == null) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The intent starts only when some app can handle it, so a URI with no handler
                // does nothing.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });
        items.add(itemSocial);

        items.add(new ItemFindAnswerOther());

        // Example: with only email and phone entries, the rows after "other" are divider, email,
        // divider, phone, and the final divider.
        Info chat = getInfo(Info.Type.chat);
        if (chat != null) {
            items.add(new ItemDivider());
            ItemFindAnswerContact itemChat = new ItemFindAnswerContact(chat, R.drawable.contact_info_chat, getString(R.string.support_find_answer_chat_text), getString(R.string.support_find_answer_chat_sub_text));
            itemChat.setOnClickListener(new ClickListener(chat));
            items.add(itemChat);
        }
        Info email = getInfo(Info.Type.email);
        if (email != null) {
            items.add(new ItemDivider());
            ItemFindAnswerContact itemEmail = new ItemFindAnswerContact(email, R.drawable.contact_info_email, getString(R.string.support_find_answer_email_text), getString(R.string.support_find_answer_email_sub_text));
            itemEmail.setOnClickListener(new ClickListener(email));
            items.add(itemEmail);
        }
        Info phone = getInfo(Info.Type.phone);
        if (phone != null) {
            items.add(new ItemDivider());
            ItemFindAnswerContact itemPhone = new ItemFindAnswerContact(phone, R.drawable.contact_info_phone, getString(R.string.support_find_answer_phone_text), getString(R.string.support_find_answer_phone_sub_text));
            itemPhone.setOnClickListener(new ClickListener(phone));
            items.add(itemPhone);
        }
        items.add(new ItemDivider());

        showListAdapter.setData(items, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getString(R.string.title_find_answer));
    }

    /**
     * Linear scan returning the first entry of the given type; later duplicates of that type are
     * never shown.
     */
    private Info getInfo(Info.Type type) {
        if (mInfo == null) {
            return null;
        }
        for (Info item:mInfo) {
            if (type.equals(item.getType())) {
                return item;
            }
        }
        return null;
    }

    private class ClickListener implements View.OnClickListener {

        private final Info info;

        public ClickListener(Info info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            // The switch picks the action from the entry's type.
            switch (info.getType()) {
                case phone:
                    // An empty value gives a null URI, so the dial intent carries no number.
                    Uri uri = TextUtils.isEmpty(info.value) ? null : Uri.parse("tel:" + info.value);
                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL, uri);
                    if (phoneIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(phoneIntent);
                    }
                    break;
                default:
                    // Chat, email and any other non-phone type open their value as a URL in
                    // BrowserActivity under the find-answer title.
                    Intent intent = BrowserActivity.create(getActivity(), info.value, getString(R.string.title_find_answer));
                    Utils.showActivity(getActivity(), intent);
                    break;
            }

        }
    }
}
