/*
 * Searches members by keyword and lists the results page by page. init inserts the search bar
 * above the main content, binds the search button and the keyboard's search action to doSearch,
 * and attaches the list adapter. doSearch swaps to the loading view and requests the first page.
 * On success it refills the adapter and installs a listener that fetches later pages for the same
 * keyword. It then shows either the list or the empty view and swaps back.
 */
package com.brareno.ui.activity;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPFriendRequestAdapter;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.Iterator;
import java.util.List;

public class PPFindPPFriend extends PPTitleActivity {
	ViewSwitcher switcher;
	InputMethodManager imm;
	EditText keywordEt;

	PPFriendRequestAdapter adapterFriend;
	RoundedRectListView listViewFriend;

	View emptyView;

	void doSearch() {
		final String keyword = keywordEt.getText().toString();
		// Only a fully empty string is rejected, so whitespace-only text still goes to the server.
		if (keyword.equals("")) {
			UIHelper.showConfirmDiag(this, getString(R.string.pp_err_find_pp_friend));
		} else {
			// The switcher moves to the loading view. It returns through showPrevious only in
			// onSuccess, while errors hand off to gotoError.
			switcher.showNext();
			imm.hideSoftInputFromWindow(keywordEt.getWindowToken(), 0);
			// The first request uses the keyword, the "all" filter and a paging parameter of 0.
			PPCore.getInstance().findPPMember(new ApiCallbackAdapter<PagingList<MemberInfo>>() {

				@Override
				public void onError(Throwable e) {
					gotoError(e);
				}

				@Override
				public void onSuccess(PagingList<MemberInfo> res) {
					// Clearing first makes each new search replace the earlier results rather than
					// extend them.
					adapterFriend.clear();

					if (res.getList().size() > 0) {
						Iterator<MemberInfo> ipi = res.getList().iterator();
						while (ipi.hasNext()) {
							MemberInfo fi = ipi.next();
							adapterFriend.add(fi);
						}

						// Stores the response's next-page parameter on the adapter, alongside the
						// OnMoreListener that requests further pages.
						adapterFriend.setPagingParam(res.nextPageParam());
						adapterFriend.setOnMoreListener(new OnMoreListener() {
							@Override
							public void onMore(PagingParam param) {
								// Later pages reuse the captured keyword and the "all" filter, so
								// paging stays on the original search even if the text box has
								// changed. addItem only appends rows.
								PPCore.getInstance().findPPMember(adapterFriend.new MoreApiCallback<MemberInfo>() {
									@Override
									public void addItem(List<MemberInfo> res) {
										Iterator<MemberInfo> ipi = res.iterator();
										while (ipi.hasNext()) {
											MemberInfo fi = ipi.next();
											adapterFriend.add(fi);
										}
									}
								}, keyword, "all", param);
							}
						});

						adapterFriend.notifyDataSetChanged();
						listViewFriend.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					} else {
						listViewFriend.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
					switcher.showPrevious();
				}
			}, keyword, "all", new PagingParam(0L));
		}
	}

	@Override
	int getContentId() {
		return R.layout.pp_find_pp_friends;
	}

	@Override
	void init() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		setTitle(getString(R.string.pp_pp_friends));

		// The bar is inflated without a parent and added at index 0, so it sits above the rest of
		// the main container.
		View find_pp_friends_top = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pp_find_pp_friends_top, null);
		ViewGroup content_parent = (ViewGroup) findViewById(R.id.pp_title_screen_main);
		content_parent.addView(find_pp_friends_top, 0);

		switcher = (ViewSwitcher) findViewById(R.id.pp_loading_switcher);
		emptyView = findViewById(R.id.pp_empty);

		keywordEt = (EditText) findViewById(R.id.pp_search_text);
		ImageButton searchbtn = (ImageButton) findViewById(R.id.pp_search_button);
		searchbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doSearch();
			}
		});

		keywordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					doSearch();
				}
				// Returning false leaves the event unconsumed, so the editor's default handling
				// still runs after the search starts.
				return false;
			}

		});

		listViewFriend = (RoundedRectListView) findViewById(R.id.pp_friendlist);
		listViewFriend.setFocusable(false);
		adapterFriend = new PPFriendRequestAdapter(PPFindPPFriend.this.getApplicationContext());
		listViewFriend.setAdapter(adapterFriend);
		adapterFriend.setListViewHeightAutoChange(listViewFriend);

		// The list starts empty, and nothing is fetched until the user runs a search.
		stopLoadingSplash();
	}

	@Override
	protected void reloadData() {}
}
