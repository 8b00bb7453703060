package com.dradarex.love_engagement_free;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Starts the app on Robolectric, its host here, and does the host's part as a device would:
 * builds MainActivity, lets MediaPlayer open the media in res/raw, creates the surface, waits
 * until the menu shows, and lets the surface go. Run it with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	/** The media players that the app has created, in order. */
	static final List<MediaPlayer> players = new CopyOnWriteArrayList<>();

	static MainActivity launch() {
		players.clear();
		// An empty MediaInfo for every data source lets each player open the res/raw media without
		// any being registered first.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
		// Kept in order of creation, so tests can count and check the players.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		BallBoardView view = activity.gameView;
		// The fake holder calls no callbacks itself; this does what a device does once the surface
		// exists.
		for (SurfaceHolder.Callback callback : Shadows.shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
		}
		// The game loop runs on its own thread, so the menu shows only after some time.
		waitFor(() -> view.screenState == view.stateMenu, "the menu");
		return activity;
	}

	/** Lets the surface go, as a device does when the app leaves the screen; the game loop ends with it. */
	static void release(MainActivity activity) {
		BallBoardView view = activity.gameView;
		for (SurfaceHolder.Callback callback : Shadows.shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceDestroyed(view.getHolder());
		}
	}

	static void waitFor(BooleanSupplier condition, String what) {
		// 20 000 000 000 ns is 20 seconds; a condition still false then fails the test instead of
		// hanging it.
		long deadline = System.nanoTime() + 20_000_000_000L;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > deadline) {
				throw new AssertionError("never reached " + what);
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	@Test
	public void start() throws Exception {
		MainActivity activity = launch();
		BallBoardView view = activity.gameView;
		System.out.println("MainActivity reached the menu (screen " + view.screenState + ", "
				+ view.getWidth() + "x" + view.getHeight() + " pixels)");
		release(activity);
	}
}
