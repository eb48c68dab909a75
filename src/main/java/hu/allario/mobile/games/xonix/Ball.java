/*
 * A ball that moves diagonally one cell per step across the parent's field grid and bounces off
 * filled cells. Each step clears its mark in the parent and tests the horizontal neighbour, then
 * the vertical one, reversing that axis on a hit. Only if neither axis bounced does it test the
 * diagonal cell. It then stores its new position and marks it again. The constructor already marks
 * the start cell, so the parent's field must exist first.
 */
package hu.allario.mobile.games.xonix;

public class Ball
{
	int directionx,directiony;
	public int x,y;
	/**
	 * Copied from Conqueror.LENGTH once, when the class is initialised, so later changes to that
	 * field are not seen here.
	 */
	public static int LENGTH=Conqueror.LENGTH;
	
	Xonix parent;
	
	public Ball( Xonix parent, int x, int y, int dx, int dy )
	{
		directionx=dx; directiony=dy; this.x=x; this.y=y;
		this.parent=parent;
		
		parent.setBall( x, y );
	}
	
	public void step()
	{
		// Clearing before moving keeps the old cell from holding a stale ball mark.
		parent.removeBall( x, y );
		
		int newx=x+directionx;
		int newy=y+directiony;
		boolean bounce=false;
		
		// bounce off FILLED cells, with or without CONQ, first along each axis, then on the diagonal
		if ( parent.field[newx][y]==Xonix.FILLED || parent.field[newx][y]==Xonix.FILLED+Xonix.CONQ)
		{ directionx=-directionx; newx=x; bounce=true; };
		if ( parent.field[x][newy]==Xonix.FILLED || parent.field[x][newy]==Xonix.FILLED+Xonix.CONQ)
		{ directiony=-directiony; newy=y; bounce=true; };
		// Corner case: at (3,3) moving (+1,+1) with (4,3) and (3,4) open but (4,4) filled, both
		// directions flip and the ball stays put. It reaches (2,2) on the next step.
		if ( !bounce && ( parent.field[newx][newy]==Xonix.FILLED || parent.field[newx][newy]==Xonix.FILLED+Xonix.CONQ ) )
		{ directiony=-directiony; newy=y; directionx=-directionx; newx=x; };
		
		// When both axes bounced, newx and newy were reset to x and y, so the ball holds its cell
		// for this step.
		x=newx; y=newy;
		
		parent.setBall( x, y );
	}
}
