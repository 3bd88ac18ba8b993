package com.quavania;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, run with `mvn test -Dtest=StartExample` (not part of `mvn test`): Host serves the two
 * stand-in Google Play stores for binding, as a phone would, then the launcher activity and the
 * game activity go through create, start and resume. The log is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Host.start(com.quavania.pluginsystem.MainActivity.class, new Intent(Intent.ACTION_MAIN));
		Host.start(com.quavania.android.curling3d.MainActivity.class, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
