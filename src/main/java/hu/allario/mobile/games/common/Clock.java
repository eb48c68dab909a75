package hu.allario.mobile.games.common;

import java.util.TimerTask;

/**
 * Timer task that ticks the given Timed object on each run.
 */
public class Clock extends TimerTask {
	Timed timed;

	public Clock( Timed timed )
	{
		this.timed=timed;
	}

	public void run()
	{
		timed.tick();
	}
}
