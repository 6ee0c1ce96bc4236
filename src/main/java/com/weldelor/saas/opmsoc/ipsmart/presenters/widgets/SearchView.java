/*
 * Compound search bar made of a text field, a clear icon and a search button, inflated into this
 * LinearLayout from search_layout. A search can come from the button, the keyboard's search action
 * or an Enter key, and each sends the current text to the SearchViewListener. Clearing the field,
 * by the icon or by editing, sends an empty query. The clear icon is visible only while the field
 * holds text. setSearchListener must be called before any of these events, because each path calls
 * mListener directly.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;

/**
 * 搜索组件
 */
public class SearchView extends LinearLayout implements View.OnClickListener,
		TextView.OnEditorActionListener {
	private static final String TAG = "SearchView";
	private EditText editText;//搜索文本框
	private ImageView deleteImg;//删除按钮
	private Button searchBtn;//搜索按钮
	private Context mContext;
	SearchViewListener mListener;//搜索监听器

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Inflating with this view as root attaches the layout's views as its children, so
		// initView can find them by id.
		LayoutInflater.from(context).inflate(R.layout.search_layout, this);
		initView();
	}

	public interface SearchViewListener {
		public void onSearch(String msg);
	}

	public void setSearchListener(SearchViewListener listener) {
		mListener = listener;
	}

	private void initView() {
		editText = (EditText) findViewById(R.id.search_edit_text);
		deleteImg = (ImageView) findViewById(R.id.search_delete_img);
		searchBtn = (Button) findViewById(R.id.search_btn);

		deleteImg.setOnClickListener(this);
		searchBtn.setOnClickListener(this);

		editText.addTextChangedListener(new EditChangeListener());
		// Makes the keyboard show a search key, whose press arrives in onEditorAction.
		editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		editText.setOnEditorActionListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_delete_img:
			// Setting empty text also fires onTextChanged, which hides the icon and reports an
			// empty search.
			editText.setText("");
			deleteImg.setVisibility(View.INVISIBLE);
			break;
		case R.id.search_btn:
			mListener.onSearch(editText.getText().toString());
			InputMethodManager inputMethodManager = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Toggles the soft keyboard after the query has been handed to the listener.
			inputMethodManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
		default:
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Accepts either the IME search action or an Enter key event. event is null for plain IME
		// actions, which is why it is checked before use.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			String txt = v.getText().toString();
			CustomUtils.d(TAG, "软键盘搜索 txt:" + txt);
			mListener.onSearch(txt);
			// Returning true marks the action as handled, so the editor takes no default action
			// for it.
			return true;
		}
		return false;
	}

	private class EditChangeListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start,
				int before, int count) {
			// Any text length above zero shows the clear icon. Empty text hides the icon and
			// passes an empty query to the listener.
			if (!"".equals(charSequence.toString())) {
				deleteImg.setVisibility(View.VISIBLE);
			} else {
				deleteImg.setVisibility(View.INVISIBLE);
				mListener.onSearch("");
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}
}
