/*
 * Feeds a ListView with one row per TalsaRenPerson account, each row showing a type icon, the nick
 * name and a delete icon. For most rows, taps go back to the owner through the Handler: a tap on
 * the text sends what=1 with "selIndex", and a tap on the delete icon sends what=2 with
 * "delIndex". Both carry the row position. Rows of type "other" instead close the popup and dialog
 * held in static fields of TalsaRenLemonLoginCenterTwice, then start the login through
 * TalsaRenLemonLogin with the listener stored in TalsaRenLemonLoginCenter. The constructor keeps
 * the caller's list itself rather than a copy.
 */
package com.quavoto;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.authorization.TalsaRenLemonLogin;
import com.quavoto.dao.TalsaRenPerson;

import java.util.ArrayList;

public class TalsaRenLemonOptionsAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this empty list; passing null persons makes getCount throw.
	 */
	private ArrayList<TalsaRenPerson> list = new ArrayList<TalsaRenPerson>();

	Context context=null;
	
	Handler handler;

	public TalsaRenLemonOptionsAdapter(Context context,Handler handler,
			ArrayList<TalsaRenPerson> persons) {
		this.context = context;
		this.handler = handler;
		list = persons;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids shift when items before a row are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and looks up the three child views once per new row, then caches them in the
		// tag for recycled rows.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(TalsaRenRhelper.getLayoutResIDByName(context, "com_talsaren_options_item"), null);
			holder.imageType = (ImageView) convertView.findViewById(TalsaRenRhelper.getIdResIDByName(context, ("ImageType")));
			holder.textView = (TextView) convertView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "item_text"));
			holder.imageView = (ImageView) convertView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "delImage"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Recycled rows keep their old background and listeners, and only the matching type
		// branches below overwrite them; the text color starts black, and a guest's turns red.
		holder.textView.setText(list.get(position).getNick_name());
		holder.textView.setTextColor(Color.BLACK);
		
		// Outside "ko-kr", lemon and guest rows get no icon here.
		if (TalsaRen.LANG.equals("ko-kr")) {
			// getType is compared with equals on the value, so a person with a null type throws
			// here.
			if (list.get(position).getType().equals("lemon")) {
				holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_login_head"));
			}
			if (list.get(position).getType().equals("guest")) {
				holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_login_head"));
				holder.textView.setTextColor(Color.RED);
			}
		}
		if (list.get(position).getType().equals("facebook")) {
			holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_facebook_icon"));
		}
		if (list.get(position).getType().equals("googleplus")) {
			holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_google_icon"));
		}
		if (list.get(position).getType().equals("other")) {
			holder.imageType.setBackgroundColor(Color.WHITE);
			holder.imageView.setBackgroundColor(Color.WHITE);
		}

		// Every type except "other" takes this branch, including types that match none of the icon
		// checks above.
		if (!list.get(position).getType().equals("other")) {
			holder.imageView.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_delete"));
			// Clears a login listener that a recycled "other" row may have left on the icon.
			holder.imageType.setOnClickListener(null);
			holder.textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is captured per row, so tapping the text of the third row sends
					// what=1 with selIndex 2.
					Message m = new Message();
					Bundle b = new Bundle();
					b.putInt("selIndex", position);
					m.setData(b);
					m.what = 1;

					handler.sendMessage(m);
				}
			});
			holder.imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Message m = new Message();
					Bundle b = new Bundle();
					b.putInt("delIndex", position);
					m.setData(b);
					m.what = 2;

					handler.sendMessage(m);
				}
			});

		} else {
			holder.textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both static fields must already hold the open popup and dialog, or this tap
					// throws.
					TalsaRenLemonLoginCenterTwice.selectPopupWindow.dismiss();
					TalsaRenLemonLoginCenterTwice.dialog.dismiss();
					TalsaRenLemonLogin.TalsaRenLemonlogin(context, TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
				}
			});
			holder.imageType.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TalsaRenLemonLoginCenterTwice.selectPopupWindow.dismiss();
					TalsaRenLemonLoginCenterTwice.dialog.dismiss();
					TalsaRenLemonLogin.TalsaRenLemonlogin(context, TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
				}
			});
			holder.imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TalsaRenLemonLoginCenterTwice.selectPopupWindow.dismiss();
					TalsaRenLemonLoginCenterTwice.dialog.dismiss();
					TalsaRenLemonLogin.TalsaRenLemonlogin(context, TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
				}
			});
		}
		return convertView;
	}

}
