/*
 * Launches the editor through EditorActivityTest.launch and prints each app-defined view in its
 * window with size, visibility, tag and background. It then prints the state of the four sound
 * players and saves a drawing of the whole window as a PNG. Native graphics mode is what makes
 * draw render real pixels.
 */
package com.obmetra.globle.dance.ganesha;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): launches the manifest's launcher activity in Robolectric as a user
 * does (EditorActivityTest.launch), prints what the screen shows and saves it to
 * target/screen.png. Run it alone with mvn -q test -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		EditorActivity editor = EditorActivityTest.launch().get();
		View root = editor.getWindow().getDecorView();
		print(root, "");
		player("mainmusic", editor.mediaPlayernormal);
		player("dancing", editor.mediaPlayer_dance);
		player("blessaarati", editor.mediaPlayer_bless);
		player("bell", editor.mediaPlayerbell);
		// The bitmap takes the decor view's laid-out size, so the PNG shows the whole window at
		// the test's screen size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, so the target folder must
		// already exist there.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved to target/screen.png");
	}

	private static void print(View view, String indent) {
		// Only views whose ids come from the app's own resources, with package byte 0x7f, are
		// printed. Framework ids and unset ids are skipped, but the children of those views are
		// still walked.
		if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
			Drawable background = view.getBackground();
			System.out.println(indent + view.getResources().getResourceEntryName(view.getId())
					+ " " + view.getWidth() + "x" + view.getHeight()
					+ (view.getVisibility() == View.VISIBLE ? "" : " hidden")
					+ (view.getTag() == null ? "" : " tag=" + view.getTag())
					+ (background == null ? "" : " background=" + name(view, background))
					+ (background instanceof AnimationDrawable
							? " running=" + ((AnimationDrawable) background).isRunning() : ""));
		}
		// Each level down the tree is indented by two more spaces.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	private static String name(View view, Drawable drawable) {
		// A drawable not made from a resource has no positive id, so its class name is printed
		// instead.
		int id = shadowOf(drawable).getCreatedFromResId();
		return id > 0 ? view.getResources().getResourceEntryName(id) : drawable.getClass().getSimpleName();
	}

	private static void player(String sound, MediaPlayer player) {
		// A player the editor never made is shown as none.
		System.out.println(sound + ": " + (player == null ? "none"
				: (player.isPlaying() ? "playing" : "stopped") + (player.isLooping() ? ", looping" : "")));
	}
}
