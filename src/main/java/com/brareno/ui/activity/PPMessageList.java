/*
 * Shows the message thread with one friend and lets the user send new messages. The friend's id
 * and name come from the launching intent. Pages are fetched through PPCore using beforeDate as a
 * cursor. MessageApiCallback turns each day of a result into a date row followed by message rows,
 * and appends them on a normal load or prepends them when refreshType marks a pull-to-refresh. A
 * successful send resets the cursor and clears the list, so the newest page is loaded again.
 * MessageAdapter chooses one of three row layouts by item Type and reuses recycled rows through
 * their view tags.
 */
package com.brareno.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.DailyMessages;
import com.brareno.core.internal.model.Message;
import com.brareno.core.internal.model.Messages;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PullToRefreshListView;
import com.brareno.ui.widget.image.PPImageCallback;
import com.brareno.ui.widget.image.PPUrlImage;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PPMessageList extends PPLoadingActivity {
	/**
	 * Dialog id passed to showDialog when the user tries to send blank text; onCreateDialog builds
	 * the matching dialog for it.
	 */
	final int DIAG_EMPTY_SEND = 346;
	
	MessageAdapter adapter;
	PullToRefreshListView listView;
	EditText sendMsg;
	Button sendBtn;
	LinearLayout progressbar;
	String profileUrl;
	BitmapDrawable loadingIcon, defaultIcon;
	/**
	 * Read from the "MEMBER_ID" extra and sent with every fetch and send; frndName below labels
	 * the friend's rows.
	 */
	long friendId;
	String frndName;
	/**
	 * MAX_LINE sets the visible rows of the compose dialog's editor; MAX_TOTAL caps the characters
	 * in both editors through setFilterMaxLength.
	 */
	private final int MAX_LINE = 4;
	private final int MAX_TOTAL = 150;

	private MessageApiCallback callback;
	private boolean moreExist = false;
	/**
	 * Paging cursor: null means fetch the newest page. Each successful result replaces it with
	 * result.getBefore(), and pull-to-refresh does nothing while it is null.
	 */
	Date beforeDate = null; 
	/**
	 * Friend icon shared by all friend rows once downloaded, so rows built later skip the
	 * download.
	 */
	Drawable loadedIcon = null;
	/**
	 * Set by pull-to-refresh and cleared when that result arrives; tells onSuccess to prepend the
	 * page instead of appending it.
	 */
	boolean refreshType = false;
	private LayoutInflater layoutInflater;
	private View viewLoading;

	/**
	 * A list row: either a message (BYME or BYFRIEND) with name, text, time string and source
	 * title, or a DATE header that holds only its date.
	 */
	private static class MessageItem {
		final Type type;
		final CharSequence name, from, date, message;

		MessageItem(boolean isMine, CharSequence name, CharSequence message, CharSequence date, CharSequence from) {
			this.type = isMine ? Type.BYME : Type.BYFRIEND;
			this.name = name;
			this.from = from;
			this.date = date;
			this.message = message;
		}

		MessageItem(CharSequence date) {
			this.type = Type.DATE;
			this.name = null;
			this.from = null;
			this.date = date;
			this.message = null;
		}

	}

	/**
	 * Parses dateStr with the pp_message_format pattern, then re-formats it with the date pattern
	 * for headers or the time pattern for messages. If the parse fails it returns an empty string,
	 * so the row shows a blank time instead of throwing.
	 */
	private String getTimeString(Type type, String dateStr) {
		String str = "";
		Date date;
		try {
			date = new SimpleDateFormat(getString(R.string.pp_message_format)).parse(dateStr);
		} catch (ParseException ignored) {
			return str;
		}
		DateFormat formatter;
		if (type == Type.DATE) {
			formatter = new SimpleDateFormat(getString(R.string.pp_message_format_date));
		} else {
			formatter = new SimpleDateFormat(getString(R.string.pp_message_format_time));
		}
		str = formatter.format(date);
		return str;
	}

	enum Type {
		BYME, BYFRIEND, DATE
	}

	final void refresh() {
		// The page arrives later in the callback, which fills the adapter; this notify only
		// redraws what is already there.
		PPCore.getInstance().getMessage(callback, this.friendId, this.beforeDate);
		adapter.notifyDataSetChanged();
	}

	final void startProgress() {
		progressbar.setVisibility(ProgressBar.VISIBLE);
	}

	final void stopProgress() {
		progressbar.setVisibility(ProgressBar.GONE);
	}

	/**
	 * Builds a compose dialog whose editor is prefilled with etc. Confirm goes through sendMsg, so
	 * the blank-text check still applies; cancel only closes the dialog.
	 */
	public Dialog makeMsgSendDialog(Context context, String etc){
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		
		dialog.setTitle(context.getString(R.string.pp_message));
		
		final EditText text = new EditText(context);
		text.append(etc);
		
		text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		text.setImeOptions(EditorInfo.IME_ACTION_DONE);
		text.setMaxLines(MAX_LINE);
		text.setLines(MAX_LINE);
		setFilterMaxLength(text);
		
		text.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					EditText editText = (EditText) v;
					// Counts lines by splitting on newlines; both paths return false, so the key
					// still reaches the editor.
					if (editText.getText().toString().split("\\n").length > (MAX_LINE-1)) {
						return false;
					}
				}
				return false;
			}
		});

		dialog.setView(text);
		dialog.setButton(context.getString(R.string.pp_confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int w) {
				sendMsg(text.getText().toString());
			}
		});
		dialog.setButton2(context.getString(R.string.pp_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int w) {
				
			}
		});
		return dialog;
	}
	
	/**
	 * refresh is called last so the callback, adapter, list, progress bar and icons all exist
	 * before any result is handled.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pp_message);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		callback = new MessageApiCallback();
		// getExtras() must be non-null here; a missing "MEMBER_ID" yields 0.
		friendId = getIntent().getExtras().getLong("MEMBER_ID");
		frndName = getIntent().getExtras().getString("MEMBER_NAME");
		
		layoutInflater = LayoutInflater.from(getApplicationContext());
		viewLoading = layoutInflater.inflate(R.layout.pp_row_message_loading, null);
		viewLoading.setTag(Integer.valueOf(1));

		adapter = new MessageAdapter(getApplicationContext());
		listView = (PullToRefreshListView) findViewById(R.id.pp_messagelist);
		listView.setClickable(false);
		listView.setFocusable(false);
		listView.setDivider(null);
		listView.setAdapter(adapter);
		
		progressbar = (LinearLayout) findViewById(R.id.pp_loading_progress);

		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// Loads an older page only once a cursor exists.
				if (beforeDate != null) {
					startProgress();
					refreshType = true;
					refresh();
				}
			}
		});
		
	
		
		sendMsg = (EditText) findViewById(R.id.pp_msgs_edit);
		setFilterMaxLength(sendMsg);
		sendMsg.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on key-down sends; returning false lets the editor handle the key too.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					sendMsg(sendMsg.getText().toString());
				}
				return false;
			}
		});
		
		// The optional "ETC" extra opens the compose dialog prefilled with its text.
		String etc = getIntent().getExtras().getString("ETC");
		if (etc != null) {
			makeMsgSendDialog(this, etc).show();
		}

		sendBtn = (Button) findViewById(R.id.pp_msgs_btn_send);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendMsg(sendMsg.getText().toString());
			}
		});

		ImageButton closeBtn = (ImageButton) findViewById(R.id.pp_topstatus_close);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UIHelper.exitToGame(PPMessageList.this);
				onExit();
			}
		});

		loadingIcon = Utility.getBitmapDrawable(R.drawable.pp_loading_icon_small, this.getResources());
		defaultIcon = Utility.getBitmapDrawable(R.drawable.pp_user_icon_small, this.getResources());

		refresh();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIAG_EMPTY_SEND) {
			return UIHelper.makeConfirmDiag(this, getString(R.string.pp_err_message_send), false,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Clears the editor so the blank text is not left behind.
							sendMsg.setText("");
						}
					}, R.string.pp_confirm);
		} else {
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void reloadData() {

	}
	
	@Override public void onExit() {
		// The result code is set before delegating, so the caller receives RESULT_CODE_FINISH.
		setResult(UIHelper.RESULT_CODE_FINISH);
		super.onExit();
	}

	public void sendMsg(String message) {
		// trim makes whitespace-only input count as empty: "  " shows the error dialog and sends
		// nothing.
		if (message.trim().equals("")) {
			showDialog(DIAG_EMPTY_SEND);
		} else {
			startProgress();
			PPCore.getInstance().sendMessage(new ApiCallbackAdapter<Boolean>() {
				public void onSuccess(Boolean result) {
					// On true, the cursor is reset and the list is cleared, so refresh reloads the
					// newest page, which includes the sent message. The progress bar stays up
					// until the callback hides it. On false, the progress bar is hidden and a
					// failure dialog is shown.
					if (result) {
						beforeDate = null;
						adapter.clear();
						refresh();
						sendMsg.setText("");
					} else {
						stopProgress();
						UIHelper.showConfirmDiag(PPMessageList.this, getString(R.string.pp_err_message_fail));
					}
				}
			}, friendId, message);
		}
	}

	public void setFilterMaxLength(EditText editText) {
		// Replaces any filters already on the editor with one length limit.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_TOTAL) });
	}

	// callbacks
	class MessageApiCallback extends ApiCallbackAdapter<Messages> {

		@Override
		public void onError(Throwable error) {
			// Hides progress, reports the failure and ends the pull indicator; the list keeps its
			// current rows.
			stopProgress();
			UIHelper.showConfirmDiag(PPMessageList.this, getString(R.string.pp_err_message_get));
			listView.onRefreshComplete();
		}

		@Override
		public void onSuccess(Messages result) {
			profileUrl = result.getFriendProfileImgUrl();
			
			// Collects the new page in order, so it can be inserted ahead of the existing rows as
			// one block.
			MessageAdapter tempAdapter = new MessageAdapter(getApplicationContext());
			
			if(refreshType){
				for (DailyMessages forDay : result.getMessages()) {
					tempAdapter.add(new MessageItem(Utility.getDateStr(forDay.getDate())));
					for (Message msg : forDay.getList()) {
						// isReceive false marks a message the user sent, so it becomes BYME.
						tempAdapter.add(new MessageItem(!(msg.isReceive()), 
								frndName, msg.getMessageContent(), Utility.getDateStr(msg.getCrtDt()), msg.getAppTitle()));
					}
				}
				
				// Inserting from last to first at index 0 keeps page order: page A,B,C inserts C,
				// then B, then A, giving A,B,C before the old rows.
				for (int i = tempAdapter.getCount() - 1; i >= 0; i--){
					adapter.insert(tempAdapter.getItem(i), 0);
				}
				listView.setSelection(1);
				refreshType = false;
				
			} else {
				for (DailyMessages forDay : result.getMessages()) {
					adapter.add(new MessageItem(Utility.getDateStr(forDay.getDate())));
					for (Message msg : forDay.getList()) {
						adapter.add(new MessageItem(!(msg.isReceive()), frndName, msg.getMessageContent(), Utility.getDateStr(msg.getCrtDt()), 
								msg.getAppTitle()));
					}
				}
				// Scrolls to the end, where the newest message sits.
				listView.setSelection(adapter.getCount());
			}
			// Stores the cursor for the next pull and passes it to the list's refresh completion.
			beforeDate = result.getBefore();
			listView.onRefreshComplete(beforeDate);
			stopProgress();
		}
		
	}

	class MessageAdapter extends ArrayAdapter<MessageItem> {

		public MessageAdapter(final Context context) {
			// getView inflates its own layouts, so this layout id is not used to draw rows.
			super(context, R.layout.pp_row_message_friend);
		}

		public int getCount() {
			int count = super.getCount();
			return count;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			
			// The item index shifts down by one when moreExist is set.
			MessageItem item = getItem(moreExist ? (position - 1) : position);

				// A recycled view is reused only if its tag matches the item's type; a DateTag
				// view offered for a BYME item falls through, and a new row is inflated.
				if (convertView != null) {
					Object tag = convertView.getTag();
					if (tag instanceof DateTag) {
						if (item.type == Type.DATE) {
							((DateTag) tag).textView.setText(getTimeString(item.type, item.date.toString()));
							return convertView;
						}
					} else if (tag instanceof FriendTag) {
						if (item.type == Type.BYFRIEND) {
							((FriendTag) tag).setBy(item);
							return convertView;
						}
					} else if (tag instanceof MeTag) {
						if (item.type == Type.BYME) {
							((MeTag) tag).setBy(item);
							return convertView;
						}
					} 
				}

				View view;
				// Each new row keeps a holder in its tag, so later recycling can refill it without
				// lookups.
				if (item.type == Type.DATE) {
					view = layoutInflater.inflate(R.layout.pp_row_message_date, null);
					DateTag tag = new DateTag(view);
					tag.textView.setText(getTimeString(item.type, item.date.toString()));
					view.setTag(tag);
				} else {
					if (item.type == Type.BYME) {
						view = layoutInflater.inflate(R.layout.pp_row_message_me, null);
						MeTag tag = new MeTag(view);
						tag.setBy(item);
						view.setTag(tag);
					} else {
						view = layoutInflater.inflate(R.layout.pp_row_message_friend, null);
						FriendTag tag = new FriendTag(view);
						tag.setBy(item);
						view.setTag(tag);
					}
				}
				return view;
		}

	}

	class LoadingTag {
	}

	/**
	 * Holder for the single text view of a date header row.
	 */
	class DateTag {
		final TextView textView;

		DateTag(final View view) {
			this.textView = (TextView) view.findViewById(R.id.pp_date);
		}
	}

	/**
	 * Holder for the date, source and text views shared by both message layouts.
	 */
	class CommonTag {
		final TextView date, from;
		final TextView message;

		CommonTag(final View view) {
			this.date = (TextView) view.findViewById(R.id.pp_date);
			this.from = (TextView) view.findViewById(R.id.pp_from);
			this.message = (TextView) view.findViewById(R.id.pp_message);
		}

		void setBy(final MessageItem item) {
			// The source title goes into the pp_message_send_from format string; the time comes
			// from getTimeString.
			from.setText(String.format(getString(R.string.pp_message_send_from), item.from));
			message.setText(item.message);
			date.setText(getTimeString(item.type, item.date.toString()));
		}
	}

	class MeTag extends CommonTag {

		MeTag(final View view) {
			super(view);
		}

	}

	class FriendTag extends CommonTag {

		final TextView name;
		final ImageView icon;

		/**
		 * If no icon is shared yet, starts a PPUrlImage load from profileUrl and shows the
		 * drawable it returns right away. When the download finishes, the callback stores it in
		 * loadedIcon, sets it on this row and invalidates the list. profileUrl is set in onSuccess
		 * before rows from that result are built.
		 */
		public FriendTag(final View view) {
			super(view);
			icon = (ImageView) view.findViewById(R.id.pp_image);
			if (loadedIcon == null) {
				PPUrlImage image = new PPUrlImage(loadingIcon, defaultIcon, profileUrl);
				BitmapDrawable drawable = image.getIcon(new PPImageCallback() {
					public void onImageLoaded(final BitmapDrawable downloaded) {
						loadedIcon = downloaded;
						icon.setBackgroundDrawable(loadedIcon);
						listView.invalidate();
					}
				});
				icon.setBackgroundDrawable(drawable);
			} else {
				icon.setBackgroundDrawable(loadedIcon);
			}
			this.name = (TextView) view.findViewById(R.id.pp_name);
		}

		@Override
		void setBy(final MessageItem item) {
			// Fills the common fields, then adds the friend's name.
			super.setBy(item);
			name.setText(item.name);
		}
	}

}
