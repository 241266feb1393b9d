/*
 * Shows a form for reporting a wrong detail about one petrol station and sends the report through
 * TankenManager. The screen has three panels (form, loading, result), and setLayoutVisibility
 * chooses which one is visible. The spinner position selects a service key from mComplaints, and
 * setComplaintType changes the input type and hint to suit that key. A TextWatcher turns the typed
 * text into mServiceComplaintContent. Send switches to the loading panel and passes this fragment
 * as the callback; callbackComplaint or callbackComplaintError then shows the result panel and
 * makes the button close the activity.
 */
package de.zenvovo.android.tanken.view.complaints;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.zenvovo.android.tanken.R;
import de.zenvovo.android.tanken.model.Preferences;
import de.zenvovo.android.tanken.service.IComplaintCallback;
import de.zenvovo.android.tanken.service.TankenManager;
import de.zenvovo.android.tanken.view.TankenFragment;
import de.zenvovo.android.util.UiUtil;
import de.zenvovo.android.util.ads.AdmobManager;
import de.zenvovo.android.util.ui.LetterSpacingButton;
import de.zenvovo.android.util.ui.LetterSpacingTextView;
import de.zenvovo.android.util.ui.TypefaceCache;

import java.util.ArrayList;

/**
 * Implements IComplaintCallback so that TankenManager.sendComplaints can report the outcome back
 * to this screen.
 */
public class ComplaintsFragment extends TankenFragment implements IComplaintCallback {
	
	private static final String ARG_PETROL_STATION_ID = "ComplaintsFragment.ARG_PETROL_STATION_ID";

	private LinearLayout mComplaintViewLayout;
	private LinearLayout mComplaintLayoutForm;
	private RelativeLayout mComplaintLayoutLoading;
	private RelativeLayout mComplaintLayoutDone;
	private RelativeLayout mComplaintLayoutInfo;
	
	private LetterSpacingTextView mTvComplaintLoadingDescription;
	private TextView mComplaintTvLoading;
	private TextView mComplaintTvDone;
	
	private LetterSpacingTextView mComplaintTvDoneDescription;
	private LetterSpacingButton mBtnSend;
	/**
	 * mComplaints and mComplaintStrings are parallel lists indexed by spinner position: entry i of
	 * the first is the service key for the label at entry i of the second, so a new complaint type
	 * must be added to both lists at the same index.
	 */
	private ArrayList<CharSequence> mComplaints = null;
	private ArrayList<CharSequence> mComplaintStrings = null;
	private Spinner mSpComplaintTypes;
	private EditText mEtContent;
	/**
	 * The service key of the current spinner entry; setComplaintType sets it and the send button
	 * requires it to be non-null.
	 */
	private String mServiceComplaintType;
	private String mPetrolStationId;
	/**
	 * The content as sent to the service, or null when the field is empty or a price does not
	 * parse; the send check relies on this null.
	 */
	private String mServiceComplaintContent;
	private TextView mTvInfo;
	private LetterSpacingTextView mTvComplaintDescription;
	private LetterSpacingTextView mTvContentDescription;

	/**
	 * Stores the station id in the fragment arguments, which onCreate reads back, so the fragment
	 * must be created through this factory.
	 */
	public static ComplaintsFragment newInstance(String petrolStationId) {
		Bundle args = new Bundle();
		args.putString(ARG_PETROL_STATION_ID, petrolStationId);
		ComplaintsFragment fragment = new ComplaintsFragment();
		fragment.setArguments(args);
		return fragment;
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getArguments() is only non-null when the fragment was created by newInstance.
		mPetrolStationId = getArguments().getString(ARG_PETROL_STATION_ID);
		
		setupActionBar(getString(R.string.details_btn_error));
		// Set up complaint types and descriptions
		mComplaints = new ArrayList<CharSequence>();
		mComplaints.add("wrongPriceE5");
		mComplaints.add("wrongPriceE10");
		mComplaints.add("wrongPriceDiesel");
		mComplaints.add("wrongStatusOpen");
		mComplaints.add("wrongStatusClosed");
		mComplaints.add("wrongPetrolStationLocation");
		mComplaints.add("wrongPetrolStationName");
		mComplaints.add("wrongPetrolStationBrand");
		mComplaints.add("wrongPetrolStationStreet");
		mComplaints.add("wrongPetrolStationHouseNumber");
		mComplaints.add("wrongPetrolStationPostcode");
		mComplaints.add("wrongPetrolStationPlace");
		mComplaintStrings = new ArrayList<CharSequence>();
		mComplaintStrings.add(getResources().getString(R.string.wrongPriceE5));
		mComplaintStrings.add(getResources().getString(R.string.wrongPriceE10));
		mComplaintStrings.add(getResources().getString(R.string.wrongPriceDiesel));
		mComplaintStrings.add(getResources().getString(R.string.wrongStatusOpen));
		mComplaintStrings.add(getResources().getString(R.string.wrongStatusClosed));
		mComplaintStrings.add(getResources().getString(R.string.wrongPetrolStationLocation));
		mComplaintStrings.add(getResources().getString(R.string.wrongPetrolStationName));
		mComplaintStrings.add(getResources().getString(R.string.wrongPetrolStationBrand));
		mComplaintStrings.add(getResources().getString(R.string.wrongPetrolStationStreet));
		mComplaintStrings.add(getResources().getString(R.string.wrongPetrolStationHouseNumber));
		mComplaintStrings.add(getResources().getString(R.string.wrongPetrolStationPostcode));
		mComplaintStrings.add(getResources().getString(R.string.wrongPetrolStationPlace));		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_complaint, container, false);
		
		mComplaintViewLayout = (LinearLayout) v.findViewById(R.id.complaint_view_layout);
		// Touching the form background closes the soft keyboard; returning false leaves the touch
		// unconsumed, so normal handling continues.
		mComplaintViewLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				UiUtil.hideKeyboard(getActivity(), v);
				return false;
			}
		});

		mComplaintLayoutForm = (LinearLayout) v.findViewById(R.id.complaint_layout_form);
		mComplaintLayoutLoading = (RelativeLayout) v.findViewById(R.id.complaint_layout_loading);
		mComplaintLayoutDone = (RelativeLayout) v.findViewById(R.id.complaint_layout_done);
		mComplaintLayoutInfo = (RelativeLayout) v.findViewById(R.id.complaint_layout_info);

		mTvInfo = (TextView) v.findViewById(R.id.complaint_tv_info);
		mTvInfo.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));
		mTvInfo.setText(getString(R.string.complaint_content_info));

		mTvComplaintDescription = (LetterSpacingTextView) v.findViewById(R.id.complaint_tv_complaint_description);
		mTvComplaintDescription.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));
		mTvComplaintDescription.setTextWithSpacing(getResources().getString(R.string.complaint_description_type), 3);

		mTvContentDescription = (LetterSpacingTextView) v.findViewById(R.id.complaint_tv_content_description);
		mTvContentDescription.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));
		mTvContentDescription.setTextWithSpacing(getResources().getString(R.string.complaint_description_content), 3);

		mComplaintTvDoneDescription = (LetterSpacingTextView) v.findViewById(R.id.complaint_tv_done_description);
		mComplaintTvDoneDescription.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));
		
		// Set up spinner and content input
		mSpComplaintTypes = (Spinner) v.findViewById(R.id.complaint_sp_complaint_types);
		mEtContent = (EditText) v.findViewById(R.id.complaint_et_content);
		mEtContent.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));
		mEtContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Any edit clears an error that the send button set earlier.
				mEtContent.setError(null);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Price types are recognised by comparing the selected label with the three price
				// strings, so the label text and the resources must stay identical.
				String text = mEtContent.getText().toString().trim();
				if (	mSpComplaintTypes.getSelectedItem().toString().equals(getString(R.string.wrongPriceE5))
						|| mSpComplaintTypes.getSelectedItem().toString().equals(getString(R.string.wrongPriceE10))
						|| mSpComplaintTypes.getSelectedItem().toString().equals(getString(R.string.wrongPriceDiesel))) {
					if (text != null && !text.equals("")) {
						try {
							// A comma becomes a decimal point before parsing, so "1,459" parses to
							// 1.459 and is stored as "1.459". Input such as "1,4,5" becomes
							// "1.4.5", fails to parse and leaves the content null.
							double val = Double.parseDouble(s.toString().replace(',', '.'));
							mServiceComplaintContent = String.valueOf(val);
						} catch (NumberFormatException e) {
							mServiceComplaintContent = null;
						}
					} else {
						mServiceComplaintContent = null;
					}
				} else {
					// For types other than prices, the trimmed text is used as is, and blank input
					// counts as no content.
					if (text != null && !text.equals("")) mServiceComplaintContent = text;
					else mServiceComplaintContent = null;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// The spinner shows the localized labels, and onItemSelected passes the position on, which
		// maps back to the service key.
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getActivity(), android.R.layout.simple_spinner_item, mComplaintStrings);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpComplaintTypes.setAdapter(adapter);
		mSpComplaintTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				setComplaintType(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		mBtnSend = (LetterSpacingButton) v.findViewById(R.id.complaint_btn_send);
		mBtnSend.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Medium.ttf"));
		mBtnSend.setTextWithSpacing(getString(R.string.complaint_btn_send), 3);
		mBtnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sending is allowed when a type is set and there is content. The location type is
				// the one exception: its field is disabled, so it goes through with null content.
				if(mServiceComplaintType != null
						&& (mServiceComplaintContent != null
						|| mSpComplaintTypes.getSelectedItem().toString().equals(getString(R.string.wrongPetrolStationLocation)))) {
					// Hide keyboard
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEtContent.getWindowToken(), 0);

					// Switch layout, do complaint
					setLayoutVisibility(View.GONE, View.VISIBLE, View.GONE);
					// The result arrives later through callbackComplaint or callbackComplaintError
					// on this fragment.
					TankenManager.getInstance(getActivity()).sendComplaints(ComplaintsFragment.this, mPetrolStationId, mServiceComplaintType, mServiceComplaintContent);
				} else {
					// Show error, no content is selected
					mEtContent.setError(getResources().getString(R.string.complaint_content_error));
				}
			}
		});
		// Sets the key, input type and hint for the initial selection right away, so
		// mServiceComplaintType is non-null before the user changes the spinner.
		setComplaintType(mSpComplaintTypes.getSelectedItemPosition());

		mTvComplaintLoadingDescription = (LetterSpacingTextView) v.findViewById(R.id.complaint_tv_loading_description);
		mTvComplaintLoadingDescription.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));
		mTvComplaintLoadingDescription.setTextWithSpacing(getString(R.string.complaint_loading_description), 3);
		mComplaintTvLoading = (TextView) v.findViewById(R.id.complaint_tv_loading);
		mComplaintTvLoading.setText(getString(R.string.complaint_loading));
		mComplaintTvLoading.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));

		mComplaintTvDone = (TextView) v.findViewById(R.id.complaint_tv_done);
		mComplaintTvDone.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));

		// Hide done and loading view
		setLayoutVisibility(View.VISIBLE, View.GONE, View.GONE);

		return v;
	}
	
	@Override
	public void onPause() {
		// Preferences.noa true means ads are switched off, so the ad is only paused when ads are
		// on.
		if (!Preferences.noa) {
			AdmobManager.getInstance(getActivity()).pauseAdMob();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// When ads are off, the ad container is hidden. Otherwise the ad view from AdmobManager is
		// added to it on each resume.
		FrameLayout adContainer = (FrameLayout)getView().findViewById(R.id.adContainer);
		if (Preferences.noa) {
			adContainer.setVisibility(View.GONE);
		} else {
			adContainer.addView(AdmobManager.getInstance(getActivity()).getAdMob());
		}
	}
	
	/**
	 * Each argument is a View visibility constant, and a panel is only changed when its value
	 * differs. The send button stays visible with the form or the result panel and is INVISIBLE
	 * (keeping its space) while loading. The info panel shows only with the form: for example,
	 * (GONE, GONE, VISIBLE) gives a visible button and a hidden info panel.
	 */
	private void setLayoutVisibility(int form, int loading, int done) {
		if(mComplaintLayoutForm.getVisibility() != form) mComplaintLayoutForm.setVisibility(form);
		if(mComplaintLayoutLoading.getVisibility() != loading) mComplaintLayoutLoading.setVisibility(loading);
		if(mComplaintLayoutDone.getVisibility() != done) mComplaintLayoutDone.setVisibility(done);
		mBtnSend.setVisibility((form == View.VISIBLE || done == View.VISIBLE) ? View.VISIBLE : View.INVISIBLE);
		mComplaintLayoutInfo.setVisibility((form != View.VISIBLE) ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * Runs on every spinner change. setText("") fires the TextWatcher, which resets
	 * mServiceComplaintContent to null, so content typed for the previous type is never sent with
	 * the new one.
	 */
	private void setComplaintType(int position) {
		mEtContent.setText("");
		mEtContent.setEnabled(true);
		// The position indexes mComplaints directly, so it must be within the list built in
		// onCreate.
		mServiceComplaintType = (String) mComplaints.get(position);
		if (mSpComplaintTypes.getSelectedItem().toString().equals(getString(R.string.wrongStatusOpen)) || mSpComplaintTypes.getSelectedItem().toString().equals(getString(R.string.wrongStatusClosed))) {
			// Opening and closing status complaints take a time value.
			mEtContent.setInputType(InputType.TYPE_CLASS_DATETIME|InputType.TYPE_DATETIME_VARIATION_TIME);
			setEditHint(getString(R.string.complaint_content_hint_time));
		} else if (mSpComplaintTypes.getSelectedItem().toString().equals(getString(R.string.wrongPriceE5)) || mSpComplaintTypes.getSelectedItem().toString().equals(getString(R.string.wrongPriceE10)) || mSpComplaintTypes.getSelectedItem().toString().equals(getString(R.string.wrongPriceDiesel))) {
			// Prices accept digits plus both '.' and ',', matching the comma-to-dot replacement in
			// the TextWatcher.
			mEtContent.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
			mEtContent.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
			setEditHint(getString(R.string.complaint_content_hint_price));
		} else if(mSpComplaintTypes.getSelectedItem().toString().equals(getString(R.string.wrongPetrolStationPostcode))) {
			mEtContent.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
			// Postcodes accept digits only.
			mEtContent.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
			setEditHint(getString(R.string.complaint_content_hint));
		} else if(mSpComplaintTypes.getSelectedItem().toString().equals(getString(R.string.wrongPetrolStationLocation))) {
			// A location complaint has no content field; the send check accepts null content for
			// this type.
			mEtContent.setEnabled(false);
			setEditHint(getString(R.string.complaint_content_hint_location));
		} else {
			mEtContent.setInputType(InputType.TYPE_CLASS_TEXT);
			setEditHint(getString(R.string.complaint_content_hint));
		}
	}
	/**
	 * On success, shows the result panel with the success texts and turns the send button into a
	 * button that closes the activity.
	 */
	@Override
	public void callbackComplaint() {
		// an answer that comes after the screen has closed is dropped
		if (getActivity() == null) return;
		// Handle callback success
		mComplaintTvDoneDescription.setTextWithSpacing(getResources().getString(R.string.complaint_description_done), 3);
		mComplaintTvDone.setText(getString(R.string.complaint_done));
		mBtnSend.setTextWithSpacing(getString(R.string.complaint_btn_done), 3);
		mBtnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickedBtnDone();
			}
		});
		// Switch layout
		setLayoutVisibility(View.GONE, View.GONE, View.VISIBLE);
	}
	
	@Override
	public void callbackComplaintError(Exception e) {
		// Like the success path, this drops the answer when the fragment is no longer attached. It
		// shows the same result panel with the error texts instead.
		if (getActivity() == null) return;
		// Handle callback error
		mComplaintTvDoneDescription.setTextWithSpacing(getResources().getString(R.string.complaint_description_done_error), 3);
		mComplaintTvDone.setText(getString(R.string.complaint_error));
		mBtnSend.setTextWithSpacing(getString(R.string.complaint_btn_done), 3);
		mBtnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickedBtnDone();
			}
		});
		// Switch layout
		setLayoutVisibility(View.GONE, View.GONE, View.VISIBLE);
	}
	
	/**
	 * Closes the hosting activity. getActivity() returns null once the fragment is detached, in
	 * which case nothing happens.
	 */
	private void clickedBtnDone() {
		FragmentActivity fa = getActivity();
		if(fa != null) fa.finish();
	}
	
	private void setEditHint(String hint) {
		mEtContent.setHint(hint);
	}
}
