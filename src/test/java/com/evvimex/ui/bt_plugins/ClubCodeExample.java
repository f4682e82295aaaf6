/*
 * launches the app against ClubSignInStub and prints the first screen's nickname and type, then
 * each visible text field's hint and each button's label, walking the view tree depth first.
 */
package com.evvimex.ui.bt_plugins;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.evvimex.stubs.ClubSignInStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

//the README's start: the sign-in stand-in, then the app's launcher activity; prints what the first screen shows.
//not a test: mvn test skips it; run it with  mvn -q test -Dtest=ClubCodeExample
@RunWith(RobolectricTestRunner.class)
public class ClubCodeExample extends ClubCodeScreen {

	@Test
	public void startTheApp() throws Exception {
		ClubSignInStub stub = ClubSignInStub.start(ClubSignInStub.defaultPort);
		try{
			DS_clubCode screen = launch();
			System.out.println("First screen: " + screen.screenData.getItemNickname() + " (" + screen.screenData.getItemType() + ")");
			printShown(screen.getView());
		}finally{
			// in finally, so the port is freed even when the launch fails.
			stub.stop();
		}//end try
	}

	private static void printShown(View view){
		// isShown is false when the view or any of its ancestors is hidden, so a hidden
		// container's fields are skipped with it.
		if(!view.isShown()){
			return;
		}//end if
		if(view instanceof EditText){
			System.out.println("  field: " + ((EditText)view).getHint());
		}else if(view instanceof Button){
			System.out.println("  button: " + ((Button)view).getText());
		}else if(view instanceof ViewGroup){
			for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++){
				printShown(((ViewGroup)view).getChildAt(i));
			}//end for
		}//end if
	}

}//end ClubCodeExample
