/*
 * Edits the search settings (petrol type, brands, search type, postcode and radius) and writes
 * each change to Preferences straight away. Petrol type, brand and search type are picked in
 * separate list activities started for result with request codes 0, 1 and 2. onActivityResult
 * saves the pick, and onResume then reloads every view from Preferences through loadPreferences.
 * The postcode field saves itself once it holds a valid code, and the radius slider saves when
 * released. The search button checks the postcode when the search type is plz, then moves the
 * host's view pager to page 1.
 */
package de.zenvovo.android.tanken.view.search;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.apache.commons.lang3.math.NumberUtils;

import de.zenvovo.android.tanken.IViewPagerCallback;
import de.zenvovo.android.tanken.R;
import de.zenvovo.android.tanken.TankenActivity;
import de.zenvovo.android.tanken.model.Preferences;
import de.zenvovo.android.tanken.model.search.PetrolStationBrands;
import de.zenvovo.android.tanken.model.search.PetrolTypes;
import de.zenvovo.android.tanken.model.search.SearchTypes;
import de.zenvovo.android.util.IObjectCallback;
import de.zenvovo.android.util.UiUtil;
import de.zenvovo.android.util.geo.ReverseGeoCodeAsyncTask;
import de.zenvovo.android.util.ui.LetterSpacingButton;
import de.zenvovo.android.util.ui.LetterSpacingTextView;
import de.zenvovo.android.util.ui.TypefaceCache;

public class SearchFragment extends Fragment {

	private LetterSpacingButton mBtnSearch;
	private EditText mEtSearchPlz;
	private SeekBar mSbRadius;
	private TextView mTvSearchGas;
	private TextView mTvSearchBrand;
	private TextView mTvSearchType;
	private TextView mTvSearchKm;
	private TableRow mTableRowPlz;
	private TableRow mTableRowType;
	private TableRow mTableRowBrand;
	private TableRow mTableRowGas;
	private TextView mTvInfo;
	private LinearLayout mSearchLinearLayout;
	
	public SearchFragment() {
		super();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only records a screen view when the pager makes this page visible (not while the page
		// is not attached yet, as on the start page).
		if (isVisibleToUser && getActivity() != null) {
			((TankenActivity) getActivity()).sendTrack("Search View");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_search, container, false);
		mSearchLinearLayout = (LinearLayout) v.findViewById(R.id.SearchLinearLayout);
		// Touching the background hides the soft keyboard; returning false lets the touch go on to
		// other handlers.
		mSearchLinearLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				UiUtil.hideKeyboard(getActivity(), view);
				return false;
			}
		});
		
		mTableRowGas = (TableRow) v.findViewById(R.id.tableRowGas);
		mTableRowGas.setClickable(true);
		mTableRowGas.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), PetrolListActivity.class);
				// Request code 0 marks a petrol type pick in onActivityResult; 1 and 2 below mark
				// brand and search type.
				startActivityForResult(intent, 0);
			}
		});
		LetterSpacingTextView tvSearchGasDescription = (LetterSpacingTextView) v.findViewById(R.id.tvSearchGasDescription);
		tvSearchGasDescription.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));
		tvSearchGasDescription.setTextWithSpacing(getString(R.string.search_gas), 3);
		mTvSearchGas = (TextView) v.findViewById(R.id.tvSearchGas);
		mTvSearchGas.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));

		mTableRowBrand = (TableRow) v.findViewById(R.id.tableRowBrand);
		mTableRowBrand.setClickable(true);
		mTableRowBrand.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), BrandListActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		
		LetterSpacingTextView tvSearchBrandDescription = (LetterSpacingTextView) v.findViewById(R.id.tvSearchBrandDescription);
		tvSearchBrandDescription.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));
		tvSearchBrandDescription.setTextWithSpacing(getString(R.string.search_brand), 3);
		mTvSearchBrand = (TextView) v.findViewById(R.id.tvSearchBrand);
		mTvSearchBrand.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));
		
		mTableRowType = (TableRow) v.findViewById(R.id.tableRowType);
		mTableRowType.setClickable(true);
		mTableRowType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), TypeListActivity.class);
				startActivityForResult(intent, 2);
			}
		});

		LetterSpacingTextView tvSearchTypeDescription = (LetterSpacingTextView) v.findViewById(R.id.tvSearchTypeDescription);
		tvSearchTypeDescription.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));
		tvSearchTypeDescription.setTextWithSpacing(getString(R.string.search_type), 3);
		mTvSearchType = (TextView) v.findViewById(R.id.tvSearchType);
		mTvSearchType.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));
		
		mTableRowPlz = (TableRow) v.findViewById(R.id.tableRowPlz);
		mEtSearchPlz = (EditText) v.findViewById(R.id.SearchEtPlz);
		mEtSearchPlz.setHint(getString(R.string.search_postcode_hint));
		mEtSearchPlz.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));
		
		mEtSearchPlz.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// Dot and comma are allowed as keys, but text holding them fails the integer parse below
		// and is shown as an error.
		mEtSearchPlz.setKeyListener (DigitsKeyListener.getInstance("0123456789.,"));
		mEtSearchPlz.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString().trim();
				Integer postcode = null;
				// A failed parse leaves postcode null, which the check below treats as invalid.
				try {
					postcode = Integer.parseInt(text);
				}
				
				catch(NumberFormatException e) { }
				
				// Example: "10115" parses to 10115 and is five long, so it is saved and drawn in
				// the normal color. "0999" parses to 999 and "1234" is too short, so both turn red
				// and are not saved.
				if(postcode != null && postcode >= 1000 && text.length() == 5) {
					Preferences.saveSearchPreferencePostcode(getActivity(), text);
					mEtSearchPlz.setTextColor(getResources().getColor(R.color.text_important_dark));
				}
				else {
					mEtSearchPlz.setTextColor(getResources().getColor(R.color.text_error));
				}

			}
		});

		LetterSpacingTextView tvSearchRadiusDescription = (LetterSpacingTextView) v.findViewById(R.id.tvSearchRadiusDescription);
		tvSearchRadiusDescription.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));

		tvSearchRadiusDescription.setTextWithSpacing(getString(R.string.search_radius), 3);
		mTvSearchKm = (TextView) v.findViewById(R.id.tvSearchKm);
		mTvSearchKm.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));


		mSbRadius = (SeekBar) v.findViewById(R.id.sbRadius);
		// Progress runs from 0 to 14 and stands for a radius one km larger, so the slider covers 1
		// to 15 km.
		mSbRadius.setMax(14);
		mSbRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// nothing

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {
				
				// The radius is saved only when the finger lifts, while the label updates on every
				// step.
				Preferences.saveSearchPreferenceMaxDistance(getActivity(), seekbar.getProgress() + 1);
				
			}

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				setDistanceTextView(progress + 1);

			}
		});

		mBtnSearch = (LetterSpacingButton) v.findViewById(R.id.btnSearch);
		mBtnSearch.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Medium.ttf"));
		mBtnSearch.setTextWithSpacing(getString(R.string.search_button), 3);
		mBtnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleSearchClick();
			}
		});

		mTvInfo = (TextView) v.findViewById(R.id.search_tv_info);
		mTvInfo.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));
		mTvInfo.setText(getString(R.string.search_info));

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing the postcode field's focus lets the reverse-geocode callbacks in
		// loadPreferences write into it, since they skip the field while it has focus.
		mEtSearchPlz.clearFocus();
		mSearchLinearLayout.requestFocus();
		// Reloading here picks up choices saved in onActivityResult, which runs before the
		// fragment resumes.
		loadPreferences();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void handleSearchClick() {
  		
  		// Only the plz search type needs a postcode; other types go straight to the results page.
  		if (Preferences.getSearchPreferenceType(getActivity()).equals("plz")) {
			// The postcode field's own rule: five characters, a number of at least 1000.
			String text = mEtSearchPlz.getText().toString().trim();
			// NumberUtils.toInt gives 0 for text it cannot parse, so "12,45" fails. Example:
			// "01234" trims to five characters and parses to 1234, so it passes.
			if (text.length() != 5 || NumberUtils.toInt(text) < 1000) {
				mEtSearchPlz.setTextColor(getResources().getColor(R.color.text_error));
				return;
			}
  		}
  		
		((IViewPagerCallback) getActivity()).setViewPagerCurrentItem(1);
	}

	private void setDistanceTextView(int value) {
		mTvSearchKm.setText(value + "km");
	}

	protected void loadPreferences() {

		mTvSearchGas.setText(PetrolTypes.getDisplayNameForPetrolType(Preferences.getSearchPreferencePetrol(getActivity())));

		// brands
		String[] brands = Preferences.getSearchPreferenceBrands(getActivity());
		String brandTxt = "";
		// Joins the display names with ", " between them and none after the last, so an empty
		// array leaves the label blank.
		for (int i = 0; i < brands.length; i++) {
			brandTxt += PetrolStationBrands.getDisplayNameForPetrolStationBrand(brands[i]);
			if (i < brands.length - 1) {
				brandTxt += ", ";
			}
		}
		mTvSearchBrand.setText(brandTxt);

		// type
		String searchType = Preferences.getSearchPreferenceType(getActivity());
		mTvSearchType.setText(SearchTypes.getDisplayNameForSearchType(getActivity(), searchType));

		// The row's visibility is set before the postcode branch, so the field shows whenever the
		// type is plz and hides for every other type.
		setPostcodeVisibility(searchType.equals("plz"));

		// plz
		if (searchType.equals("plz")) {
			String postcode = Preferences.getSearchPreferencePostcode(getActivity());
			if (postcode.equals("") || postcode.equals("0")) {

				// postcode not set > try to find it via reverse geocoding
				IObjectCallback callback = new IObjectCallback() {

					@Override
					public void onCallbackSuccess(Object object) {
						Address address = (Address) object;

						// The result fills the field only while the user is not editing it. The
						// setText also runs the text watcher, which saves the code if it is valid.
						if (address != null && !mEtSearchPlz.hasFocus()) {
							mEtSearchPlz.setText(address.getPostalCode());
						}
					}

					@Override
					public void onCallbackFault(Object object) {
						// On failure the field is emptied, which the text watcher then draws in
						// the error color.
						if (!mEtSearchPlz.hasFocus()) {
							mEtSearchPlz.setText("");
						}
					}

				};

				ReverseGeoCodeAsyncTask asyncTask = new ReverseGeoCodeAsyncTask(getActivity(), callback);
				// An empty LatLng array is passed, so this call supplies no position to the task.
				asyncTask.execute(new LatLng[0]);

			} else {
				// This setText also triggers the text watcher, which saves the stored code again
				// and sets its color.
				mEtSearchPlz.setText(postcode);
			}
		}

		// maxdistance
		int maxdistance = Preferences.getSearchPreferenceMaxDistance(getActivity());
		// seekbar progress is the distance minus one
		mSbRadius.setProgress(maxdistance - 1);
		// The label is set directly as well, so it shows the stored distance without relying on
		// the slider's listener.
		setDistanceTextView(maxdistance);
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// data is read only after RESULT_OK; backing out of a list gives another result code and
		// leaves the preferences unchanged.
		if (resultCode == Activity.RESULT_OK && requestCode == 0) {
			String name = data.getStringExtra("EXTRA_PETROLTYPE");
			Preferences.saveSearchPreferencePetrol(getActivity(), name);
		}
		else if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			String[] names = data.getStringArrayExtra("EXTRA_BRANDNAMES");
			Preferences.saveSearchPreferenceBrands(getActivity(), names);
		}
		else if (resultCode == Activity.RESULT_OK && requestCode == 2) {
			String name = data.getStringExtra("EXTRA_SEARCHTYPENAME");
			// This is saved as it is; the onResume that follows uses it to decide whether the
			// postcode row shows.
			Preferences.saveSearchPreferenceType(getActivity(), name);
		}
		
	}

	/**
	 * setVisibility for manual input text section. These depends on the
	 * searchtype-PREFERENCE
	 * 
	 * @param visible
	 */
	private void setPostcodeVisibility(boolean visible) {
		if (visible) {
			mTableRowPlz.setVisibility(View.VISIBLE);
			// The stored postcode fills the field only when it is empty, so text already in the
			// field stays.
			if(mEtSearchPlz.getText().toString().equals(""))
				mEtSearchPlz.setText(Preferences.getSearchPreferencePostcode(getActivity()));			
		} else {
			mTableRowPlz.setVisibility(View.GONE);
		}
	}
	
}
