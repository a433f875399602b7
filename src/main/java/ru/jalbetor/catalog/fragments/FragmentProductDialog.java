/*
 * An untitled dialog tells the user either that products were deleted or that one product is
 * temporarily unavailable. The factories store the product list, a total count and an error flag
 * in the arguments. onCreate copies them into fields, and onCreateView builds the message from
 * them. Closing by button or by cancel ends in onDismiss, which tells an optional listener whether
 * the total count was positive.
 */
package ru.jalbetor.catalog.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.container.DeletedProductContainer;
import ru.jalbetor.catalog.wigets.TextView;

public class FragmentProductDialog extends DialogFragment {

    private static final String KEY_PRODUCTS = "key_products";
    private static final String KEY_TOTAL_PRODUCTS = "key_total_products";
    private static final String KEY_IS_ERROR = "key_is_error";

    /**
     * Used when the caller gives no total, which makes onDismiss report no products.
     */
    private static final int DEFAULT_TOTAL_PRODUCTS = 0;

    private List<DeletedProductContainer> products;
    private int totalProducts = DEFAULT_TOTAL_PRODUCTS;
    private boolean isErrorOnOpenProduct;

    /**
     * Deleted-products variant; this count decides what the listener is later told.
     */
    public static FragmentProductDialog getInstance(ArrayList<DeletedProductContainer> products, int totalProducts) {
        return getInstance(products, totalProducts, false);
    }

    /**
     * Error variant; the total falls back to 0, so the listener is told there are no products.
     */
    static FragmentProductDialog getInstance(ArrayList<DeletedProductContainer> products, boolean isError) {
        return getInstance(products, DEFAULT_TOTAL_PRODUCTS, isError);
    }

    private static FragmentProductDialog getInstance(ArrayList<DeletedProductContainer> products, int totalProducts,
                                                     boolean isError) {
        FragmentProductDialog dialog = new FragmentProductDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_PRODUCTS, products);
        args.putBoolean(KEY_IS_ERROR, isError);
        args.putInt(KEY_TOTAL_PRODUCTS, totalProducts);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Fields are read back from the arguments, so they survive recreation of the dialog.
        isErrorOnOpenProduct = args.getBoolean(KEY_IS_ERROR);
        products = args.getParcelableArrayList(KEY_PRODUCTS);
        totalProducts = args.getInt(KEY_TOTAL_PRODUCTS);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fr_dialog_product, container, false);
        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // With nothing to show, the dialog closes itself right away but still returns the inflated
        // view.
        if (products == null || products.size() == 0) {
            dismiss();
            return rootView;
        }

        String message = "";

        if (isErrorOnOpenProduct) {
            // The error message names only the first product in the list.
            message = rootView.getContext().getResources().getString(R.string.dialog_product_temporary_not_available, products.get(0).getText());
        } else {
            StringBuilder productsTitle = new StringBuilder();
            // Names are separated by ", ". Products A and B give "A, B".
            for (int i = 0; i < products.size(); i++) {
                if (i > 0) {
                    productsTitle.append(", ");
                }
                productsTitle.append(products.get(i).getText());
            }
            // One product selects the singular string; two or more select the plural one.
            int id = products.size() == 1 ? R.string.dialog_product_product_was_delete : R.string.dialog_product_products_was_delete;
            message = rootView.getContext().getResources().getString(id, productsTitle.toString());
        }
        ((TextView) rootView.findViewById(R.id.text)).setText(message);
        return rootView;
    }

    public interface OnProductDialogListener {
        void onClose(boolean hasProducts);
    }

    private OnProductDialogListener onProductDialogListener;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onProductDialogListener == null) {
            return;
        }
        // Only whether the count was positive is reported; the product list itself is not passed
        // on.
        onProductDialogListener.onClose(totalProducts > 0);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling goes through dismiss, so the same close path is taken.
        dismiss();
    }

    /**
     * The listener is kept only in a field, not in the arguments, so it must be set again if the
     * dialog is recreated.
     */
    public void setOnProductDialogListener(OnProductDialogListener onProductDialogListener) {
        this.onProductDialogListener = onProductDialogListener;
    }
}
