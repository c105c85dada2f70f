/*
 * Builds a horizontal row by inflating its layout into itself, then looks up the label, the edit
 * field, both check icons and the progress view. Dialogs drive input and validation feedback
 * through the getters. The label's text and the field's hint are read from the android attributes
 * of the XML tag.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.ui.R;

/**
 * One labelled input row of the SDK's dialogs (layout pp_diag_edititem): a label, an edit
 * field, ok/no check icons and a progress view. The label is the tag's android:text and the
 * field's hint its android:hint.
 */
public class PPDialogEditItem extends LinearLayout {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private TextView label;
	private EditText edit;
	private View iconOK;
	private View iconNO;
	private View loading;

	public PPDialogEditItem(Context context) {
		this(context, null);
	}

	public PPDialogEditItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// Inflating with attachToRoot set to true puts the layout's views under this LinearLayout,
		// so the findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.pp_diag_edititem, this, true);
		label = (TextView) findViewById(R.id.diag_tv1);
		edit = (EditText) findViewById(R.id.diag_et1);
		iconOK = findViewById(R.id.diag_iv_check_ok);
		iconNO = findViewById(R.id.diag_iv_check_no);
		loading = findViewById(R.id.pp_edit_prog);
		// With the one-argument constructor attrs is null, and the label and hint keep the
		// layout's own values.
		if (attrs != null) {
			label.setText(readText(attrs, "text"));
			edit.setHint(readText(attrs, "hint"));
		}
	}

	private CharSequence readText(AttributeSet attrs, String name) {
		// A resource reference resolves to its text. A literal value gives 0 here, so the raw
		// string is used, and a missing attribute yields null.
		int resId = attrs.getAttributeResourceValue(ANDROID_NS, name, 0);
		return resId != 0 ? getResources().getText(resId) : attrs.getAttributeValue(ANDROID_NS, name);
	}

	public EditText getEdit() {
		return edit;
	}

	public String getEditVal() {
		return edit.getText().toString();
	}

	public TextView getLabel() {
		return label;
	}

	public View getIconOK() {
		return iconOK;
	}

	public View getIconNO() {
		return iconNO;
	}

	public View getLoading() {
		return loading;
	}
}
