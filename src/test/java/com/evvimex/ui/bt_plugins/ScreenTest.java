/*
 * checks the log-in screen as launched from the configuration: its styling and which parts show,
 * the flags that hide parts, the logged-in layout, icon loading with the cache, and the screens
 * that the continue button and the logo open. Each test changes firstScreen() or the root user
 * before launch(), and screenLoadedBy relaunches, so every navigation check starts from the first
 * screen.
 */
package com.evvimex.ui.bt_plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.evvimex.R;
import com.evvimex.evvimex_appDelegate;
import com.evvimex.utils.BT_fileManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

//jobs 1, 2 and 8: the log-in screen opens styled from the configuration, shows its icons and loads the next screens.
@RunWith(RobolectricTestRunner.class)
public class ScreenTest extends ClubCodeScreen {

	@Test
	public void opensStyledFromTheConfiguration(){
		launch();
		EditText username = view(R.id.username);
		assertEquals("Email address", username.getHint().toString());
		assertEquals("Club code", this.<EditText>view(R.id.clubcode).getHint().toString());
		assertEquals(Color.WHITE, username.getCurrentTextColor());
		assertEquals(Color.parseColor("#E31212"), ((ColorDrawable)view(R.id.usernameContainer).getBackground()).getColor());
		// the alpha is a float, so it is compared within 0.001.
		assertEquals(0.75f, view(R.id.passwordContainer).getAlpha(), 0.001f);
		assertEquals("LOGIN", this.<Button>view(R.id.loginButton).getText().toString());
		assertTrue(shows(R.id.usernameContainer) && shows(R.id.passwordContainer) && shows(R.id.clubcodeContainer));
		assertTrue(shows(R.id.registerButton) && shows(R.id.forgotpasswordButton));
		// logged out, so the registration name field and the continue button stay hidden.
		assertFalse(shows(R.id.nameContainer) || shows(R.id.continueToApp));

		//tapping the background hides the keyboard
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// the keyboard has to be open on a focused field before the click, or the check below
		// would pass without the screen doing anything.
		shadowOf(activity).setCurrentFocus(username);
		imm.showSoftInput(username, 0);
		shownScreen().getView().performClick();
		assertFalse(shadowOf(imm).isSoftInputVisible());
		// only the state bits are compared, since softInputMode also carries the adjust bits.
		assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN, activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
	}

	@Test
	public void flagsHideTheClubCodeRegisterAndForgotPassword() throws Exception {
		// the flags are strings, with "0" turning a part off.
		firstScreen().put("clubcodeVisibleDuringLoggingIn", "0").put("showRegistrationButton", "0").put("showForgotPasswordButton", "0");
		launch();
		assertTrue(shows(R.id.usernameContainer) && shows(R.id.loginButton));
		assertFalse(shows(R.id.clubcodeContainer) || shows(R.id.registerButton) || shows(R.id.forgotpasswordButton));
	}

	@Test
	public void loggedInUserSeesLogOutAndContinue(){
		// set before launch, so the first layout is already the logged-in one.
		evvimex_appDelegate.rootApp.getRootUser().setIsLoggedIn(true);
		launch();
		assertEquals("LOGOUT", this.<Button>view(R.id.loginButton).getText().toString());
		assertTrue(shows(R.id.continueToApp));
		assertFalse(shows(R.id.usernameContainer) || shows(R.id.passwordContainer) || shows(R.id.registerButton));
	}

	@Test
	public void iconsLoadByNameAndByURLFromTheCacheAfterTheFirstDownload() throws Exception {
		AtomicInteger downloads = new AtomicInteger();
		// serves the bytes of a bundled drawable, so the downloaded icon is a real PNG.
		byte[] icon = Files.readAllBytes(new File("src/main/res/drawable/cr_lock.png").toPath());
		// port 0 lets the system choose a free port, read back through getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/icons/member.png", exchange -> {
			downloads.incrementAndGet();
			//a plain stream type: the desktop JVM's URL.getContent() turns image types into AWT images, Android's does not
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, icon.length);
			exchange.getResponseBody().write(icon);
			exchange.close();
		});
		server.start();
		try{
			// the query is left out of the cache name: getSaveAsFileNameFromURL turns this URL
			// into "member.png", the file checked below.
			firstScreen().put("usernameImage", "http://127.0.0.1:" + server.getAddress().getPort() + "/icons/member.png?size=48");
			launch();
			// the password icon has no URL in this test and still gets a drawable.
			assertNotNull(this.<ImageView>view(R.id.passwordIcon).getDrawable());
			assertNotNull(this.<ImageView>view(R.id.userNameIcon).getDrawable());
			assertEquals(1, downloads.get());
			assertTrue(BT_fileManager.doesCachedFileExist("member.png"));

			// the second launch finds member.png in the cache, so the counter stays at one.
			launch();
			assertNotNull(this.<ImageView>view(R.id.userNameIcon).getDrawable());
			assertEquals(1, downloads.get());
		}finally{
			server.stop(0);
		}//end try
	}

	@Test
	public void continueAndLogoLoadTheConfiguredScreen() throws Exception {
		evvimex_appDelegate.rootApp.getRootUser().setIsLoggedIn(true);
		assertEquals("members", screenLoadedBy(R.id.continueToApp).screenData.getItemId());
		// the item id is cleared first, so the nickname is the setting in effect.
		firstScreen().put("loadScreenWithItemId", "").put("loadScreenWithNickname", "Members");
		assertEquals("members", screenLoadedBy(R.id.continueToApp).screenData.getItemId());
		// an inline screen object with itemType DS_clubCode, because shownScreen() casts to that
		// class and a screen of any other type would fail the cast.
		firstScreen().put("loadScreenWithNickname", "").put("loadScreenObject", new JSONObject("{\"itemId\":\"inline\",\"itemType\":\"DS_clubCode\"}"));
		assertEquals("inline", screenLoadedBy(R.id.continueToApp).screenData.getItemId());
		assertEquals("members", screenLoadedBy(R.id.logoImage).screenData.getItemId());
		firstScreen().put("logoScreenToLoadItemId", "").put("logoScreenToLoadNickname", "Members");
		assertEquals("members", screenLoadedBy(R.id.logoImage).screenData.getItemId());

		//"none" does nothing; a screen that isn't there shows the no-screen alert
		firstScreen().put("loadScreenWithItemId", "none");
		DS_clubCode first = launch();
		tap(R.id.continueToApp);
		// assertSame shows that no new fragment replaced the first one.
		assertSame(first, shownScreen());
		assertNull(alertMessage());
		// changed after launch and still in effect at the tap, so the screen reads the logo target
		// when tapped.
		firstScreen().put("logoScreenToLoadItemId", "nosuchscreen");
		tap(R.id.logoImage);
		assertSame(first, shownScreen());
		assertEquals(activity.getString(R.string.errorNoScreenConnected), alertMessage());
	}

	/**
	 * relaunches first, so each call starts from the first screen with the latest configuration.
	 */
	private DS_clubCode screenLoadedBy(int buttonId){
		launch();
		tap(buttonId);
		return shownScreen();
	}

}//end ScreenTest
