/*
 * The player-controlled marker on the parent's grid. The move methods only record a direction.
 * Each step call then clears the old mark, moves one cell that way and marks the new cell. The
 * direction persists until moveStop, so repeated steps keep moving. Movement is clamped to
 * 0..Xonix.width-1 and 0..Xonix.height-1.
 */
package hu.allario.mobile.games.xonix;

public class Conqueror
{
	public static final int STOP=0;
	public static final int LEFT=1;
	public static final int RIGHT=2;
	public static final int UP=3;
	public static final int DOWN=4;
	
	/**
	 * Starts as STOP, so steps before any move call leave the marker at (0,0).
	 */
	int direction=STOP;
	public int x=0,y=0;
	public static int LENGTH=5;
	
	Xonix parent;
	
	public Conqueror( Xonix parent )
	{
		this.parent=parent;
		
		parent.setConq( x, y );
	}
	
	public void moveUp()
	{
		direction=UP;
	}
	
	public void moveDown()
	{
		direction=DOWN;
	}
	
	public void moveLeft()
	{
		direction=LEFT;
	}
	
	public void moveRight()
	{
		direction=RIGHT;
	}
	
	public void moveStop()
	{
		direction=STOP;
	}
	
	public int getDirection()
	{
		return direction;
	}
	
	public void step()
	{
		parent.removeConq( x, y );
		
		// STOP matches no case, so the position is unchanged and the same cell is simply
		// re-marked.
		switch (direction)
		{
			case LEFT: if (x>0) x--; break;
			case RIGHT: if (x<Xonix.width-1) x++; break;
			case UP: if (y>0) y--; break;
			case DOWN: if (y<Xonix.height-1) y++; break;
		}
		
		parent.setConq( x, y );
	}
	
	/**
	 * Unlike step, this only sets the mark at the new cell; it does not clear the one at the
	 * previous position.
	 */
	public void setCoordinate( int x, int y )
	{	
		this.x=x; this.y=y;
		
		parent.setConq( x, y );
	}
}
