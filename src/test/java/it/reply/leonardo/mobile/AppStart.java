/*
 * Its one test points the client at the server's port and builds the login activity. It waits for
 * the login button, draws the window's decor view into an ARGB_8888 bitmap, and compresses it to
 * PNG at quality 100.
 */
package it.reply.leonardo.mobile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import server.StandInServer;

/**
 * The start: starts the server stand-in, opens the launcher activity under Robolectric against it
 * and writes what it shows to target/screen.png. Run it with the command in the README; the test
 * run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start();
		TestSupport.pointAt(server.getPort());
		final AndroidLoginActivity activity = Robolectric.buildActivity(AndroidLoginActivity.class).setup().get();
		// Waiting for btn_login makes sure the login form is inflated before the screen is drawn.
		TestSupport.waitUntil(() -> activity.findViewById(R.id.btn_login) != null);

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. Native graphics mode makes draw produce
		// real pixels, not a blank image.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/screen.png");
		server.stop();
	}
}
