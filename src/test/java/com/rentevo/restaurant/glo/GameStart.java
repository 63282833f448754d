package com.rentevo.restaurant.glo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (mvn -B -Pstart test): the server stand-in on loopback, the expansion file in
 * place, then the launcher activity, carried on as a device would, printing each screen it
 * reaches. Each time the title comes to the front it is touched once, a second after, as a player
 * does (to unpack the expansion file, then to log in). It stops once the front screen has stayed
 * start.settle seconds (default 5), or after start.steps steps of 100 ms (default 600).
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart
{
	@Test
	public void start() throws Exception
	{
		long settle = Long.getLong("start.settle", 5) * 1000;
		int steps = Integer.getInteger("start.steps", 600);
		GameHost.startServer();
		System.out.println("Expansion file: " + GameHost.placeExpansionFile(RuntimeEnvironment.getApplication()));

		GameHost host = new GameHost(true);
		host.launch(IntroActivity.class);
		long same = 0;
		int touched = 0;
		for (int step = 0; step < steps && host.top() != null && same < settle; step++)
		{
			same = host.run(100) ? 0 : same + 100;
			if (touched < host.screensReached() && same >= 1000 && host.top() instanceof GameTitleActivity)
			{
				System.out.println("(touches the title)");
				GameHost.touch((GameTitleActivity) host.top(), 400, 240);
				touched = host.screensReached();
				same = 0;
			}
		}
		System.out.println("Stopped on " + (host.top() == null ? "no screen" : host.top().getClass().getSimpleName()));
	}
}
