package it.reply.leonardo.mobile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherWithUnreachableServerShowsLoginFormAndRetryMessage() {
		TestSupport.pointAt(1);
		final AndroidLoginActivity activity = Robolectric.buildActivity(AndroidLoginActivity.class).setup().get();

		TestSupport.waitUntil(() -> activity.findViewById(R.id.btn_login) != null);

		assertEquals(activity.getString(R.string.errorRetryLogin), TestSupport.lastAlertMessage());
	}
}
