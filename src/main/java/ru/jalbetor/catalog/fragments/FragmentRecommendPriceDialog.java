/*
 * Shows a fixed, untitled dialog from the recommended-price layout whose close button dismisses
 * it.
 */
package ru.jalbetor.catalog.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import ru.jalbetor.catalog.R;

public class FragmentRecommendPriceDialog extends DialogFragment {

    public static FragmentRecommendPriceDialog newInstance() {
        return new FragmentRecommendPriceDialog();
    }

    /**
     * A public no-argument constructor lets the framework recreate the dialog, for example after a
     * configuration change.
     */
    public FragmentRecommendPriceDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // Removing the title bar leaves only the inflated layout visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fr_dialog_recommed_price, container, false);
        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }
}
