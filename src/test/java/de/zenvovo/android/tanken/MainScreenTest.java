/*
 * Drives TankenActivity with Robolectric after setUp has made a fresh app and run start-up. Each
 * test builds new activities to stand for later launches, because the start page is read from
 * preferences when the activity is created and the leave time when it resumes. Menu clicks and
 * restarts are checked through the intents that the shadows record as started.
 */
package de.zenvovo.android.tanken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.zenvovo.android.tanken.model.Preferences;
import de.zenvovo.android.tanken.view.splash.SplashscreenActivity;
import de.zenvovo.android.tanken.view.webview.WebViewActivity;
import de.zenvovo.android.util.ads.AdmobManager;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The main screen: the three action-bar buttons and their pages, the stored start page, the
 * ad banner and the restart through the splash screen after a long absence; its menu:
 * recommend, imprint and privacy, and the web page screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() throws Exception {
		// startUp runs against the app that freshApp has just set up, so these two calls must stay
		// in this order.
		TestSupport.freshApp();
		TestSupport.startUp();
	}

	@Test
	public void buttonsSwitchPagesAndTheLastPageIsTheNextStartPage() {
		Activity main = Robolectric.buildActivity(TankenActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// The first launch shows the search page and stores the list page for the next one.
		assertEquals(0, pager.getCurrentItem());
		assertSelected(main, R.id.action_bar_btn_search);
		assertEquals(1, Preferences.getPreferenceStartView(main));

		// The second launch opens the list page.
		main = Robolectric.buildActivity(TankenActivity.class).setup().get();
		pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		assertSelected(main, R.id.action_bar_btn_list);

		int[] buttons = {R.id.action_bar_btn_search, R.id.action_bar_btn_list, R.id.action_bar_btn_favorites};
		int[] pages = {0, 1, 2};
		// Clicking each button in turn moves the pager to its page, selects only that button and
		// stores the page, so after the loop the stored start page is 2.
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(pages[i], pager.getCurrentItem());
			assertSelected(main, buttons[i]);
			assertEquals(pages[i], Preferences.getPreferenceStartView(main));
		}

		// A new launch now opens on favourites, the last page chosen.
		Activity again = Robolectric.buildActivity(TankenActivity.class).setup().get();
		assertEquals(2, ((ViewPager) again.findViewById(R.id.pager)).getCurrentItem());
		assertSelected(again, R.id.action_bar_btn_favorites);
	}

	@Test
	public void adBannerIsShownUnlessNoAds() {
		Activity main = Robolectric.buildActivity(TankenActivity.class).setup().get();
		ViewGroup ads = (ViewGroup) main.findViewById(R.id.adContainer);
		// The test expects the text "Anzeige" inside the ad container while ads are on.
		assertTrue(TestSupport.visibleTexts(ads).contains("Anzeige"));

		// Preferences.noa is static and is set directly, so the next activity is built with ads
		// off and its container is hidden and has no children.
		Preferences.noa = true;
		main = Robolectric.buildActivity(TankenActivity.class).setup().get();
		ads = (ViewGroup) main.findViewById(R.id.adContainer);
		assertEquals(View.GONE, ads.getVisibility());
		assertEquals(0, ads.getChildCount());
	}

	@Test
	public void backAfterMoreThanThreeMinutesRestartsThroughTheSplashScreen() {
		ActivityController<TankenActivity> controller = Robolectric.buildActivity(TankenActivity.class).setup();
		TankenActivity main = controller.get();
		// A quick pause and resume starts nothing, because the stored leave time is recent.
		controller.pause().resume();
		assertNull(shadowOf(main).getNextStartedActivity());

		// The banner is taken before the restart so it can be compared with what AdmobManager
		// hands out afterwards.
		View banner = ((ViewGroup) main.findViewById(R.id.adContainer)).getChildAt(0);
		controller.pause();
		// 4 * 60 * 1000 = 240000 ms, past the three minutes (180000 ms) in the test name; it is
		// stored while paused so that resume reads it.
		Preferences.saveActivityLeftTime(main, System.currentTimeMillis() - 4 * 60 * 1000);
		controller.resume();
		assertEquals(SplashscreenActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// the banner dropped on the way is not handed out again
		assertNotSame(banner, AdmobManager.getInstance(main).getAdMob());
	}

	@Test
	public void menuRecommendsAndOpensImprintAndPrivacy() throws Exception {
		Activity main = Robolectric.buildActivity(TankenActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_recommend);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual share intent in EXTRA_INTENT, and its text must equal the
		// recommend_text string.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(main.getString(R.string.recommend_text), share.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(main).clickMenuItem(R.id.action_privacy);
		assertEquals("file:///android_asset/datenschutz.html", uri(shadowOf(main).getNextStartedActivity()));
		shadowOf(main).clickMenuItem(R.id.action_imprint);
		Intent imprint = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), imprint.getComponent().getClassName());
		assertEquals("file:///android_asset/impressum.html", uri(imprint));

		// The page screen loads the asset and shows the title.
		ActionBarActivity web = Robolectric.buildActivity(WebViewActivity.class, imprint).setup().get();
		WebView webView = (WebView) web.findViewById(R.id.webview_wv);
		assertEquals(uri(imprint), shadowOf(webView).getLastLoadedUrl());
		assertEquals("Impressum", web.getSupportActionBar().getTitle());
		// The "\\A" delimiter matches only at the start of the input, so next() returns the whole
		// asset as one token.
		try (InputStream page = web.getAssets().open("impressum.html"); Scanner s = new Scanner(page, "UTF-8")) {
			assertTrue(s.useDelimiter("\\A").next().contains("Impressum"));
		}

		// An intent without the URI extra makes the page screen finish at once.
		Activity noPage = Robolectric.buildActivity(WebViewActivity.class, new Intent(main, WebViewActivity.class)).setup().get();
		assertTrue(noPage.isFinishing());
	}

	private static String uri(Intent intent) {
		return intent.getStringExtra("de.zenvovo.android.tanken.view.webview.uri");
	}

	/**
	 * The given button must be selected and the other two must not be.
	 */
	private static void assertSelected(Activity main, int selectedButton) {
		for (int button : new int[] {R.id.action_bar_btn_search, R.id.action_bar_btn_list, R.id.action_bar_btn_favorites}) {
			assertEquals(button == selectedButton, main.findViewById(button).isSelected());
		}
	}
}
