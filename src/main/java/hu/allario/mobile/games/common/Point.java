package hu.allario.mobile.games.common;

/**
 * One cell of a game field.
 */
public class Point {
	public int x,y;

	public Point( int x, int y )
	{
		this.x=x; this.y=y;
	}
}
