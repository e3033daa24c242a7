/*
 * Binds a list of MenuItem entries to rows of a menu list, reusing recycled rows when the list
 * view offers one. getView picks each row's icon from the item's type, or for Tag items from its
 * tag_id. It shows a divider under the Mailing row and under the row for tag id 311, and colours
 * the row differently when isCurrent is set. The objects list is held by reference, so changes
 * made to it elsewhere show up in getCount and getItem.
 */
package ru.lorrolix.apptractor.ui.lists.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.lorrolix.apptractor.R;
import ru.lorrolix.apptractor.ui.aMain;

public class MenuAdapter extends BaseAdapter {
	/**
	 * The class's simple name, used as the log tag for the anomaly messages in getView.
	 */
	public final static String TAG = MenuAdapter.class.getSimpleName();

	public aMain activity;
	public ArrayList<MenuItem> objects;
	public LayoutInflater inflater;

	public MenuAdapter(aMain activity, ArrayList<MenuItem> objects) {
		this.activity = activity;
		this.objects = objects;

		// Fetched once here and reused by every getView call that has no recycled row.
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public MenuItem getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids follow list order and shift when items are inserted
		// or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// A non-null convertView is a recycled row still showing its previous item, so every
		// property set below must be set again for the new one.
		if (view == null) {
			view = inflater.inflate(R.layout.f_main_menu_item, parent, false);
		}

		TextView name = (TextView) view.findViewById(R.id.tv_main_menu_row_title);
		ImageView icon = (ImageView) view.findViewById(R.id.iv_main_menu_row_icon);
		View devider = view.findViewById(R.id.main_menu_item_devider);
		// Hidden first because a recycled row may still show the divider from a Mailing or tag 311
		// row; only those two cases turn it back on.
		devider.setVisibility(View.GONE);

		// Задаем картинки иконки и разделительной линии
		switch (getItem(position).type) {

		case Home:
			icon.setImageResource(R.drawable.icon_menu_home);
			break;

		case Events:
			icon.setImageResource(R.drawable.icon_menu_events);
			break;

		case Podcasts:
			icon.setImageResource(R.drawable.icon_menu_podcasts);
			break;

		case Mailing:
			icon.setImageResource(R.drawable.icon_menu_mailing);
			devider.setVisibility(View.VISIBLE);
			devider.setBackgroundColor(Color.parseColor("#272e48"));
			break;

		case About:
			icon.setImageResource(R.drawable.icon_menu_about);
			break;

		case Contacts:
			icon.setImageResource(R.drawable.icon_menu_contacts);
			break;

		case Tag:
			// All Tag items share one type, so the icon comes from tag_id; an item built with the
			// two-argument constructor carries -1 and only reaches the logging default.
			switch (getItem(position).tag_id) {
			case 123:
				icon.setImageResource(R.drawable.icon_menu_interview);
				break;

			case 96:
				icon.setImageResource(R.drawable.icon_menu_4users);
				break;

			case 92:
				icon.setImageResource(R.drawable.icon_menu_4developers);
				break;

			case 93:
				icon.setImageResource(R.drawable.icon_menu_4marketing);
				break;

			case 101:
				icon.setImageResource(R.drawable.icon_menu_4company);
				break;

			case 311:
				icon.setImageResource(R.drawable.icon_menu_internet_of_things);
				devider.setVisibility(View.VISIBLE);
				devider.setBackgroundColor(Color.parseColor("#272e48"));
				break;

			default:
				Log.d(TAG, "ERROR! Аномальный id тэга!");
				break;
			}
			break;

		default:
			Log.d(TAG, "ERROR! Аномальный тип у элемента меню!");
			break;
		}

		// Задаем шрифт для строки
		name.setTypeface(activity.app.typeface_Roboto_Regular);

		// Задаем текст для строки
		name.setText(getItem(position).name);

		// Если строка отмечена флагом isCurrent
		// Задаем цвет фона строки
		if (getItem(position).isCurrent) {
			view.setBackgroundColor(Color.parseColor("#364063"));
			name.setTextColor(Color.parseColor("#fd8d41"));
			// MULTIPLY multiplies the icon's pixels by the highlight colour, so white parts take
			// that colour and transparent parts stay transparent.
			icon.setColorFilter(Color.parseColor("#fd8d41"), PorterDuff.Mode.MULTIPLY);

		} else {
			// Both branches set background, text colour and icon filter; clearing the filter here
			// removes a tint left on a recycled row that was current before.
			view.setBackgroundColor(Color.parseColor("#3d4971"));
			name.setTextColor(Color.parseColor("#ffffff"));
			icon.clearColorFilter();

		}

		return view;
	}

}
