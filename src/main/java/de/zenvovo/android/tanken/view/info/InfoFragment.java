/*
 * Shows the app messages from TankenManager one at a time, always taking the head of the list, and
 * then moves on to the main screen. onCreateView finds and styles the views and calls fillView,
 * which fills the subject and body from the first message. Each OK tap removes that head from the
 * messages field. If more messages remain and the shown one did not force an update, fillView runs
 * again for the next one. A forcing message with a non-empty URL opens that URL and finishes the
 * activity instead. A null or empty list skips straight to TankenActivity.
 */
package de.zenvovo.android.tanken.view.info;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.zenvovo.android.tanken.R;
import de.zenvovo.android.tanken.TankenActivity;
import de.zenvovo.android.tanken.model.InfoMessage;
import de.zenvovo.android.tanken.service.TankenManager;
import de.zenvovo.android.tanken.view.TankenFragment;
import de.zenvovo.android.util.ui.LetterSpacingButton;
import de.zenvovo.android.util.ui.LetterSpacingTextView;
import de.zenvovo.android.util.ui.TypefaceCache;

import java.util.ArrayList;

public class InfoFragment extends TankenFragment {

	private LetterSpacingTextView mTvInfoDescription;
	private TextView mTvInfoContent;
	private LetterSpacingButton mBtnOK;
	private ArrayList<InfoMessage> messages;
	public InfoFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();

		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
			actionBar.setTitle(getResources().getString(R.string.info_headline));
			
		}
		
		TankenManager.getInstance(getActivity()).getAppMessages();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_info, container, false);

		mTvInfoDescription = (LetterSpacingTextView) v.findViewById(R.id.info_tv_description);
		mTvInfoDescription.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));
		mTvInfoContent = (TextView) v.findViewById(R.id.info_tv_content);
		mTvInfoContent.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));
		mBtnOK = (LetterSpacingButton) v.findViewById(R.id.info_btn_ok);
		mBtnOK.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Medium.ttf"));
		
		fillView();
		
		return v;
	}
	
	/**
	 * Runs from onCreateView and again after each OK tap, reading the list from TankenManager each
	 * time and always showing index 0.
	 */
	private void fillView() {
		messages = TankenManager.getInstance(getActivity()).getAppMessages();
		
		if (messages != null && messages.size() != 0) {
			InfoMessage message = messages.get(0);
		
			// These are captured as finals, so the click listener acts on the message shown now
			// and not on what the list holds when the button is pressed.
			final boolean forceUpdate = message.isForce_update();
			final String updateUrl = message.getUrl();
			
			mTvInfoDescription.setTextWithSpacing(message.getSubject(), 3);
			mTvInfoContent.setText(message.getBody());
			
			mBtnOK.setTextWithSpacing(getString(R.string.info_btn_ok), 3);
			mBtnOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					messages.remove(0);
					
					// Example: with three messages and no forced update, the first two taps each
					// show the next message, and the third tap finds the list empty and opens
					// TankenActivity.
					if(!forceUpdate && messages.size() > 0) {
						fillView();
					}
					else {
						if (forceUpdate) {
							if (updateUrl != null && !updateUrl.equals("")) {
								// The update URL opens in whatever app handles ACTION_VIEW for it,
								// and this activity then finishes.
								Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(updateUrl));
			
								startActivity(intent);
								getActivity().finish();
							}
						} else {
							Intent i = new Intent(getActivity(), TankenActivity.class);
							startActivity(i);
	
							// The fragment may already be detached, in which case getActivity()
							// returns null, so this is checked before finish.
							FragmentActivity fa = getActivity();
							if (fa != null) {
								fa.finish();
							}
						}
					}
				}
			});
		} else {
			Intent i = new Intent(getActivity(), TankenActivity.class);
			startActivity(i);

			FragmentActivity fa = getActivity();
			if (fa != null) {
				fa.finish();
			}
		}
	}
}
