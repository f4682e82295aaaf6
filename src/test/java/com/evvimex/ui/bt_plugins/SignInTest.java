/*
 * runs the log-in screen's sign-in flows against ClubSignInStub, started fresh before each test
 * and stopped after: registering, logging in with and without a club code, logging out, both
 * phases of forgot password, and leaving while a log-in is in flight. The helpers play each flow
 * as taps and typing; register, forgotPassword and resetTo settle after each tap, while logIn
 * polls for the download's answer itself. The last test checks the alerts for bad input, a missing
 * server and an empty URL.
 */
package com.evvimex.ui.bt_plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.Button;

import com.evvimex.R;
import com.evvimex.evvimex_appDelegate;
import com.evvimex.stubs.ClubSignInStub;
import com.evvimex.utils.BT_strings;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

//jobs 3 to 7 through the buttons of the log-in screen and the sign-in stand-in, then the error paths they rest on.
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends ClubCodeScreen {

	private ClubSignInStub stub;

	@Before
	public void startStandIn() throws Exception {
		stub = ClubSignInStub.start(ClubSignInStub.defaultPort);
	}

	@After
	public void stopStandIn(){
		// a test that stops the stub itself sets it to null, so it is not stopped twice.
		if(stub != null){
			stub.stop();
		}//end if
	}

	//no club code in the configuration: the log-in, registration and reset forms leave it out.
	private static void withoutClubCodes() throws Exception {
		firstScreen().put("clubcodeVisibleDuringLoggingIn", "0").put("clubcodeVisibleDuringRegistration", "0");
	}

	private void register(String name, String email, String password, String clubcode){
		// the first tap only switches to the registration form; the second one, below, sends it.
		tap(R.id.registerButton);
		assertTrue(shows(R.id.nameContainer) && shows(R.id.usernameContainer) && !shows(R.id.loginButton));
		type(R.id.nameField, name);
		type(R.id.username, email);
		type(R.id.password, password);
		type(R.id.clubcode, clubcode);
		tap(R.id.registerButton);
	}

	private void logIn(String email, String password, String clubcode) throws Exception {
		type(R.id.username, email);
		type(R.id.password, password);
		type(R.id.clubcode, clubcode);
		// tap() is not used here, because settling moves only the looper's clock and cannot wait
		// for the download.
		view(R.id.loginButton).performClick();
		//the log-in downloads on a worker thread and hides the progress when its answer is handled
		for(int i = 0; i < 500 && ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing(); i++){
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}//end for
		// runs the animations and updates that the answer started.
		settle();
	}

	private void forgotPassword(String email){
		tap(R.id.forgotpasswordButton);
		type(R.id.username, email);
		tap(R.id.forgotpasswordButton);
	}

	//the second phase of forgot password: the new password twice, the new club code twice.
	private void resetTo(String password, String repeatPassword, String clubcode, String repeatClubcode){
		type(R.id.password, password);
		// in this phase the club-code field takes the repeated password, and clubcode1 and
		// clubcode2 take the new club code twice.
		type(R.id.clubcode, repeatPassword);
		type(R.id.clubcode1, clubcode);
		type(R.id.clubcode2, repeatClubcode);
		// the register button, relabelled for this phase, sends the reset.
		tap(R.id.registerButton);
	}

	private boolean loggedIn(){
		// counts as logged in only when the user, the continue button and the LOGOUT label all
		// agree.
		return evvimex_appDelegate.rootApp.getRootUser().getIsLoggedIn() && shows(R.id.continueToApp)
				&& this.<Button>view(R.id.loginButton).getText().toString().equals("LOGOUT");
	}

	@Test
	public void logInWithClubCode() throws Exception {
		launch();
		register("Ann", "ann@club.org", "secret1", "club1");
		logIn("ann@club.org", "wrong1", "club1");
		assertEquals(activity.getString(R.string.logInFailedDescription), alertMessage());
		assertFalse(loggedIn());
		logIn("ann@club.org", "secret1", "club1");
		assertTrue(loggedIn());
		assertEquals("ann@club.org", BT_strings.getPrefString("userLogInId"));
	}

	@Test
	public void logInWithoutClubCodeUsesItsOwnURL() throws Exception {
		withoutClubCodes();
		// dataURL points at a path named as the wrong one, yet this log-in must succeed; with a
		// club code, an empty dataURL gives the no-URL alert in the last test.
		firstScreen().put("dataURL", "http://localhost:" + ClubSignInStub.defaultPort + "/notTheLogInWithoutClubCode");
		launch();
		register("Bob", "bob@club.org", "secret2", "");
		logIn("bob@club.org", "secret2", "");
		assertTrue(loggedIn());
	}

	@Test
	public void logOutClearsTheStoredUser() throws Exception {
		launch();
		register("Cat", "cat@club.org", "secret3", "club3");
		logIn("cat@club.org", "secret3", "club3");
		tap(R.id.loginButton);
		assertFalse(evvimex_appDelegate.rootApp.getRootUser().getIsLoggedIn());
		// empty is also what getPrefString gives for a removed key, so either way passes.
		assertEquals("", BT_strings.getPrefString("userLogInId"));
		assertEquals("LOGIN", this.<Button>view(R.id.loginButton).getText().toString());
		assertTrue(shows(R.id.usernameContainer) && shows(R.id.passwordContainer));
	}

	@Test
	public void registeredUserCanLogInAndAnAddressRegistersOnce() throws Exception {
		launch();
		register("Dan", "dan+club@club.org", "secret4", "club4");
		assertEquals("You successfully registered!", alertMessage());
		assertTrue(shows(R.id.loginButton));
		register("Daniel", "dan+club@club.org", "secret5", "club5");
		assertEquals("Someone with your email has already registered", alertMessage());
		tap(R.id.registerButton);
		logIn("dan+club@club.org", "secret4", "club4");
		assertTrue(loggedIn());
		//the server has the address as typed, plus sign and all
		assertEquals("dan+club@club.org", BT_strings.getPrefString("userEmail"));
	}

	@Test
	public void forgotPasswordReachesTheSecondPhaseForAKnownAddress() throws Exception {
		launch();
		forgotPassword("nobody@club.org");
		assertEquals("Invalid email address specified", alertMessage());
		register("Eve", "eve@club.org", "secret6", "club6");
		forgotPassword("eve@club.org");
		assertTrue(shows(R.id.passwordContainer) && shows(R.id.clubcodeContainer1) && shows(R.id.clubcodeContainer2));
		assertEquals("Reset password and club code", this.<Button>view(R.id.registerButton).getText().toString());
	}

	@Test
	public void resetSetsTheNewPasswordAndClubCode() throws Exception {
		launch();
		register("Fay", "fay@club.org", "secret7", "club7");
		forgotPassword("fay@club.org");
		// each refused reset keeps the form in its second phase, so resetTo runs again without
		// forgotPassword.
		resetTo("newpass7", "otherpass7", "newclub7", "newclub7");
		assertEquals("The passwords are not the same", alertMessage());
		resetTo("newpass7", "newpass7", "newclub7", "otherclub7");
		assertEquals("The club codes are not the same", alertMessage());
		resetTo("", "", "", "");
		assertEquals("No data for registering entered", alertMessage());
		resetTo("newpass7", "newpass7", "newclub7", "newclub7");
		assertEquals("You have successfully reset your password and club code!", alertMessage());
		logIn("fay@club.org", "newpass7", "newclub7");
		assertTrue(loggedIn());
	}

	@Test
	public void resetWithoutClubCodeSetsTheNewPasswordWhileTheRequestLasts() throws Exception {
		withoutClubCodes();
		firstScreen().put("daysForVerification", "0");
		launch();
		// gus stays registered across the relaunch below, since the stub runs for the whole test.
		register("Gus", "gus@club.org", "secret8", "");
		forgotPassword("gus@club.org");
		resetTo("newpass8", "newpass8", "", "");
		assertEquals("Your password was not reset, try again", alertMessage());

		firstScreen().put("daysForVerification", "1");
		launch();
		forgotPassword("gus@club.org");
		resetTo("newpass8", "newpass8", "", "");
		assertEquals("You have successfully reset your password!", alertMessage());
		logIn("gus@club.org", "newpass8", "");
		assertTrue(loggedIn());
	}

	//the screen is destroyed while its log-in waits on a slow server: it neither waits for the answer nor handles it later.
	@Test
	public void leavingDuringLogInNeitherWaitsForNorHandlesItsAnswer() throws Exception {
		CountDownLatch left = new CountDownLatch(1);
		AtomicBoolean answeredFirst = new AtomicBoolean();
		HttpServer slowServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		slowServer.createContext("/", exchange -> {
			try{
				// answeredFirst becomes true only when the wait times out, that is when the screen
				// was not left within three seconds of the request.
				answeredFirst.set(!left.await(3, TimeUnit.SECONDS));
			}catch(InterruptedException e){
			}//end try
			// status 500 with no body, so the log-in's download fails once the answer comes.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		slowServer.start();
		firstScreen().put("dataURL", "http://localhost:" + slowServer.getAddress().getPort() + "/login");
		launch();
		type(R.id.username, "ivy@club.org");
		type(R.id.password, "secret10");
		view(R.id.loginButton).performClick();
		// destroying must return without waiting for the download; if it waited, countDown below
		// would come only after the server's three-second timeout and answeredFirst would be true.
		controller.pause().stop().destroy();
		left.countDown();
		// waits for every download worker still alive, so the late answer has come back before the
		// looper runs.
		for(Thread thread : Thread.getAllStackTraces().keySet()){
			if(thread instanceof DS_clubCode.DownloadScreenDataWorker){
				thread.join();
			}//end if
		}//end for
		slowServer.stop(0);
		// runs what the worker posted to the main thread, which is where a late answer would reach
		// the destroyed screen.
		settle();
		assertFalse(answeredFirst.get());
	}

	@Test
	public void wrongInputAndMissingServerAreRefusedWithAnAlert() throws Exception {
		launch();
		logIn("", "", "");
		assertEquals(activity.getString(R.string.logInIdAndPasswordRequired), alertMessage());
		// the space in "Hal 9000" is what makes the name not alphanumeric.
		register("Hal 9000", "hal@club.org", "secret9", "club9");
		assertEquals("Invalid data for registering entered -- data not alphanumeric", alertMessage());
		forgotPassword("a@b.c");
		assertEquals("No email address for resetting password entered", alertMessage());

		// set to null so that stopStandIn does not stop it again; the next log-in then finds no
		// server.
		stub.stop();
		stub = null;
		launch();
		logIn("hal@club.org", "secret9", "club9");
		assertEquals(activity.getString(R.string.errorDownloadingData), alertMessage());

		// with an empty dataURL the club-code log-in has no address and is refused before any
		// download.
		firstScreen().put("dataURL", "");
		launch();
		logIn("hal@club.org", "secret9", "club9");
		assertEquals(activity.getString(R.string.errorNoURL), alertMessage());
	}

}//end SignInTest
