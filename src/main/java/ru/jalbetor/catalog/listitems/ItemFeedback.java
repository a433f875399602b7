/*
 * Builds a contact row for a list with a call area and a mail area, hiding whichever has no value.
 * Taps on either area come back to onClick, which picks the action by view id: the dialer for the
 * phone number, or a mailto intent for the address. Both intents are started from the activity
 * given to the constructor, which also shows a toast when no app can handle them.
 */
package ru.jalbetor.catalog.listitems;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.wigets.TextView;

public class ItemFeedback implements ShowListItem, View.OnClickListener {

    /**
     * Applied to the whole row on every getView; the three-argument constructor uses transparent.
     */
    private int backgroundColor;
    private  final String phoneNumber;
    private final String mailAddress;
    /**
     * Used to start the dial and mail intents and to show the failure toasts.
     */
    private final Activity activity;

    public ItemFeedback( Activity activity, String phoneNumber, String mailAddress) {
        this( activity, phoneNumber, mailAddress, Color.TRANSPARENT );
    }

    public ItemFeedback( Activity activity, String phoneNumber, String mailAddress, int backgroundColor ) {
        super();
        this.activity = activity;
        this.backgroundColor = backgroundColor;
        this.phoneNumber = phoneNumber;
        this.mailAddress = mailAddress;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent ) {

        // A recycled view is reused as it is, so every view lookup, visibility and listener below
        // is redone on each call.
        if( convertView == null ) {
            convertView = inflater.inflate( R.layout.layout_feedback_item, parent , false );
        }
        View dividerView = convertView.findViewById( R.id.divider );
        View callAreaView = convertView.findViewById( R.id.call_area );
        View mailAreaView = convertView.findViewById( R.id.mail_area );
        TextView callTextView = convertView.findViewById( R.id.call_text );
        TextView mailTextView = convertView.findViewById( R.id.mail_text );
        // An empty phone hides the call area and divider. Otherwise an empty mail address hides
        // the mail area and divider. Each branch sets the other area back to VISIBLE, and the
        // divider shows only when both values are present.
        if (TextUtils.isEmpty( phoneNumber )) {
            callAreaView.setVisibility(View.GONE);
            mailAreaView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty( mailAddress )) {
            callAreaView.setVisibility( View.VISIBLE );
            mailAreaView.setVisibility( View.GONE );
            dividerView.setVisibility( View.GONE );
        } else {
            callAreaView.setVisibility(View.VISIBLE);
            mailAreaView.setVisibility(View.VISIBLE);
            dividerView.setVisibility( View.VISIBLE );
        }

        // Both texts are set even when their area has just been hidden.
        callTextView.setText( phoneNumber );
        mailTextView.setText( mailAddress );

        // Both areas share this one listener; onClick tells them apart by view id.
        callAreaView.setOnClickListener( this );
        mailAreaView.setOnClickListener( this );

        convertView.setBackgroundColor( backgroundColor );
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call_area: {
                try {
                    // используем DIAL вместо CALL, чтобы телефон спросил подтверждения пользователя перед звонком
                    Intent intentCall = new Intent( Intent.ACTION_DIAL, Uri.parse( "tel:" + phoneNumber) );
                    activity.startActivity(intentCall);
                } catch (ActivityNotFoundException exception ) {
                    Toast.makeText(activity, activity.getString(R.string.feedback_cant_call), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.mail_area: {
                try {
                    Uri uri = Uri.parse("mailto:" + mailAddress);
                    // ACTION_SENDTO with a mailto URI is answered only by apps that handle mail
                    // addresses.
                    Intent intentMail = new Intent(Intent.ACTION_SENDTO, uri );
                    activity.startActivity(intentMail);
                } catch (ActivityNotFoundException exception ) {
                    Toast.makeText( activity, activity.getString( R.string.feedback_cant_send ), Toast.LENGTH_SHORT ).show();
                }
                break;
            }
        }

    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public int getViewType() {
        // Lets the list adapter tell this row apart from other ShowListItem kinds.
        return ITEM_FEEDBACK;
    }

}
