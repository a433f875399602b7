/*
 * Shows the user's email in a profile row by reusing the parent row's layout and binding. An
 * unconfirmed address is then shown in red with a visible confirm button.
 */
package ru.jalbetor.catalog.listitems.profile;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.model.User;

/**
 * Элемент с адресом электронной почты пользователя. Если адрес не подтверждён,
 * показывает его красным вместе с кнопкой подтверждения.
 */

public class ItemEmail extends ItemUser {

    private User mUser;

    public ItemEmail(User u) {
        // A null or empty email becomes an empty string, but the user itself must not be null,
        // since its field is read here.
        super(ITEM_USER_EMAIL, R.drawable.ic_menu_email, TextUtils.isEmpty(u.email) ? "" : u.email);
        this.mUser = u;
    }

    @Override
    public View getView(LayoutInflater inflater, View v, ViewGroup parent) {
        v = super.getView(inflater, v, parent);
        ViewHolder holder = (ViewHolder) v.getTag();
        // Visibility depends only on confirmation and overrides the parent, which hides the button
        // when none was added.
        holder.button.setVisibility(mUser.isConfirmEmail ? View.GONE : View.VISIBLE);
        holder.button.setAllCaps(true);
        holder.button.setText(R.string.user_confirm_email);

        holder.text.setTextColor(mUser.isConfirmEmail ? Color.BLACK : Color.RED);
        holder.button.setTextColor(mUser.isConfirmEmail ? Color.BLACK : Color.RED);
        return v;
    }
}
