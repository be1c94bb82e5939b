/*
 * Binds a list of invite contacts to rows that show the name, the number with a "+" in front, and
 * a check box that mirrors the contact's checked flag. The second constructor first sets every
 * contact's flag to the given value, so a screen can open with all contacts selected or with none.
 * Each row's check box cannot be clicked or focused, so taps go to the list row. Changes to the
 * box go to an InviteCheckedChangeListener that is given this adapter and the row position.
 */
package com.cynevia.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cynevia.im.R;
import com.cynevia.im.model.InviteContactModel;
import com.cynevia.im.util.Constants;

import java.util.ArrayList;

import unnamed.InviteCheckedChangeListener;

public class InviteAdapter extends ArrayAdapter<InviteContactModel> {
	Context context;
	/**
	 * This is the list handed to the superclass, so getView reads the same rows the ArrayAdapter
	 * counts.
	 */
	public ArrayList<InviteContactModel> contacts;

	public InviteAdapter(Context context,
			ArrayList<InviteContactModel> contacts) {
		super(context, R.layout.invite_row, contacts);
		this.context = context;
		this.contacts = contacts;
	}

	public InviteAdapter(Context context,
			ArrayList<InviteContactModel> contacts, boolean all) {
		super(context, R.layout.invite_row, contacts);
		this.context = context;
		if (all) {
			for (InviteContactModel contact : contacts) {
				contact.setChecked(true);
			}
		} else {
			for (InviteContactModel contact : contacts) {
				contact.setChecked(false);
			}
		}
		this.contacts = contacts;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater vi;
		vi = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call and convertView is ignored, so nothing from an
		// earlier position carries over.
		View v = vi.inflate(R.layout.invite_row, null, false);

		TextView name = (TextView) v.findViewById(R.id.tv_name);
		TextView phone = (TextView) v.findViewById(R.id.tv_number);

		name.setTypeface(Constants.TYPEFACE_MEDIUM);
		phone.setTypeface(Constants.TYPEFACE);

		CheckBox select = (CheckBox) v.findViewById(R.id.cb_select);
		name.setText(contacts.get(position).getName().toString());
		phone.setText("+" + contacts.get(position).getNumber().toString());

		select.setClickable(false);
		select.setFocusable(false);
		select.setFocusableInTouchMode(false);

		if (contacts.get(position).isChecked()) {
			select.setChecked(true);
		} else {
			select.setChecked(false);
		}

		// The listener is attached after setChecked, so restoring the stored state above does not
		// fire it.
		select.setOnCheckedChangeListener(new InviteCheckedChangeListener(this,
				position));

		return v;
	}
}
