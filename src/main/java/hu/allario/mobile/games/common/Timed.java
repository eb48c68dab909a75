package hu.allario.mobile.games.common;

/**
 * Something driven by a Clock: tick() is called on every run of the clock.
 */
public interface Timed {
	public void tick();
}
