/*
 * Hosts the game in a portrait activity with no title bar: a BallBoardView fills a RelativeLayout
 * with a banner ad laid over it, centred horizontally. The back key walks the view's screens back
 * from the game to mode selection to the menu before the activity closes.
 */
package com.dradarex.love_engagement_free;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MainActivity extends Activity {
	BallBoardView gameView;
	public AdView adView;
	@Override
	public void onBackPressed() {
		// The checks are ordered so that each press moves back one screen: the game screen is
		// tested last, so its new mode-select state is not caught by the earlier check in the same
		// call.
		if (gameView.screenState == gameView.stateMenu) {
			finish();
			super.onBackPressed();
		}		
		if (gameView.screenState == gameView.stateModeSelect) {
			gameView.screenState = gameView.stateMenu;
		}		
		if (gameView.screenState == gameView.stateGame) {
			gameView.screenState = gameView.stateModeSelect;
		}		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
		// Window features must be requested before setContentView, which is why this comes before
		// the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		

		RelativeLayout relativelayout = new RelativeLayout(this);
		gameView = new BallBoardView(this, this);		
		relativelayout.addView(gameView);  
		
		// Create the adView 
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		relativelayout.addView(adView);

		// Create an ad request.
		AdRequest.Builder builder = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("122E38C4372878EC4C4796C740CB8835")
				.addTestDevice("179B4182A4029DBCAA15FFB5AFF19F3B")
				.addTestDevice("FC49B2BD1BB576AC795FE65B54A23041")
				; 
		AdRequest adRequest = builder.build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);

		//Center adView horizontally
		RelativeLayout.LayoutParams adParams = (RelativeLayout.LayoutParams) adView.getLayoutParams();
		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);		
		
		setContentView(relativelayout);
	}

	@Override
    protected void onDestroy() {  
        if (adView != null) {
            adView.destroy();
        }		
        super.onDestroy();         
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
