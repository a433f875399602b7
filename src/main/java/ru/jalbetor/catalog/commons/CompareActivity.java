/*
 * Hosts a FragmentCompare for one category, with a back button and a button that clears that
 * category's compared items. The category id and name travel as intent extras written by
 * createIntentFor and read back by the getters, which both the fragment and the clear button use.
 */
package ru.jalbetor.catalog.commons;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.fcm.FcmActivity;
import ru.jalbetor.catalog.fragments.FragmentCompare;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.wigets.TextView;

public class CompareActivity extends FcmActivity implements View.OnClickListener
{
	public static final String KEY_CATEGORY_ID = "key_category_id";
	public static final String KEY_CATEGORY_NAME = "key_category_name";

	private TextView titleView;
	private FragmentCompare fragmentCompare;

	/**
	 * Creates intent for activity
	 */
	public static Intent createIntentFor(Context context)
	{
		// Zero and an empty name stand for no particular category; getCategoryId also returns 0
		// when the extra is absent.
		return createIntentFor(context, 0, "");
	}

	/**
	 * Creates intent for activity
	 */
	public static Intent createIntentFor(Context context, long categoryId, String categoryName)
	{
		Intent res = new Intent(context, CompareActivity.class);

		res.putExtra(KEY_CATEGORY_ID, categoryId);
		res.putExtra(KEY_CATEGORY_NAME, categoryName);

		return res;
	}

	/**
	 * Getter of categoryId value
	 */
	public long getCategoryId()
	{
		return getIntent().getLongExtra(KEY_CATEGORY_ID, 0);
	}
	
	/**
	 * Getter of categoryName value
	 */
	public String getCategoryName()
	{
		// Null when the intent lacks this extra.
		return getIntent().getStringExtra(KEY_CATEGORY_NAME);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Orientation is requested before super.onCreate and the layout, so phones open in
		// landscape; tablets are left free.
		if (!Utils.isTablet())
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_compare);
		final View buttonBack = findViewById(R.id.btn_action_left);
		final View buttonRemoveAll = findViewById(R.id.btn_action_right);
		
		titleView = findViewById(R.id.title);
		
		buttonBack.setOnClickListener(this);
		buttonRemoveAll.setOnClickListener(this);
		
		 // The fragment is added only on first creation; after recreation the manager has restored
		 // it, so it is looked up instead to avoid a second copy.
		 if (savedInstanceState == null)
		 {
			 fragmentCompare = FragmentCompare.create(getCategoryId(), getCategoryName());
			 
			 getSupportFragmentManager().beginTransaction().add(R.id.main_container, fragmentCompare).commit();
		 }
		 else 
		 {
			 fragmentCompare = (FragmentCompare) getSupportFragmentManager().findFragmentById(R.id.main_container);
		 }
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#setTitle(java.lang.CharSequence)
	 */
	@Override
	public void setTitle(CharSequence title) 
	{
		final View ticker = findViewById(R.id.action_bar);
		// Concatenating with "" turns the title into a String; a null title shows as "null".
		Utils.setStrText(titleView, title + "");
		if (ticker != null)
		{
			// This checks the title argument, not getTitle(), the activity's stored title. This
			// override does not call super, so the stored title is not changed here.
			if (TextUtils.isEmpty(title))
			{
				ticker.setBackgroundDrawable(getResources().getDrawable(R.drawable.logo_background_xml));
			}
			else
			{
				ticker.setBackgroundDrawable(getResources().getDrawable(R.drawable.not_logo_background));
			}
		}
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() 
	{
		// Callers started for a result get RESULT_CANCELED whether back comes from the system or
		// the left button.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.btn_action_left:
			{
				onBackPressed();
			}break;
			case R.id.btn_action_right:
			{
				// Compared items for the current category id are removed, then the fragment
				// reloads; fragmentCompare is null if the lookup after recreation found nothing.
				Database.getInst().removeCompareCat(getCategoryId());
				if (fragmentCompare != null)
				{
					fragmentCompare.update();
				}
			}break;
		}
	}
}
