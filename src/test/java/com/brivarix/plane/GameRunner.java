/*
 * Drives the game from system properties. Taps run in order, each after game time has run up to
 * its given ms, and each is followed by a screen save and a state print. The rest of the run time
 * then passes before the end screen is saved and the host closes.
 */
package com.brivarix.plane;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the game in Robolectric. -Dtaps="x,y@ms;x,y@ms" taps at points of the
 * 480x800 screen at ms after the start; -Dseconds=N is the whole run time. Screens are written to
 * target/screens/tap-K.png after each tap and target/screens/end.png at the end.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class GameRunner {
	@Test
	public void run() throws Exception {
		GameHost host = new GameHost();
		String taps = System.getProperty("taps", "");
		// seconds may be fractional: 2.5 gives 2500 ms.
		long end = (long) (1000 * Double.parseDouble(System.getProperty("seconds", "6")));
		long now = 0;
		int k = 0;
		for (String tap : taps.split(";")) {
			if (tap.trim().isEmpty())
				continue;
			String[] at = tap.trim().split("@");
			String[] xy = at[0].split(",");
			long when = Long.parseLong(at[1].trim());
			host.run(Math.max(0, when - now));
			host.tap(Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()));
			// Each tap takes 240 ms, so a tap at 1000 leaves the clock at 1240; a next tap due
			// earlier than that runs at once.
			now = when + 240;
			host.save(new File("target/screens/tap-" + (++k) + ".png"));
			System.out.println("tap " + k + " at " + at[0] + ": state " + PlaneView.currentState);
		}
		host.run(Math.max(0, end - now));
		host.save(new File("target/screens/end.png"));
		System.out.println("end: state " + PlaneView.currentState + ", frames " + host.frames);
		host.close();
	}
}
