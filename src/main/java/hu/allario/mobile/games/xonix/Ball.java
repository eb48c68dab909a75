package hu.allario.mobile.games.xonix;

public class Ball
{
	int directionx,directiony;
	public int x,y;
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
		// The ball is removed at its old cell and set again at its new one, so the field marks it
		// only where it stands after the step.
		parent.removeBall( x, y );
		
		int newx=x+directionx;
		int newy=y+directiony;
		boolean bounce=false;
		
		// bounce off cells marked 16 or 18, first along each axis, then on the diagonal
		if ( parent.field[newx][y]==16 || parent.field[newx][y]==16+2)
		{ directionx=-directionx; newx=x; bounce=true; };
		if ( parent.field[x][newy]==16 || parent.field[x][newy]==16+2)
		{ directiony=-directiony; newy=y; bounce=true; };
		// This catches a corner hit where both axis cells are free but the diagonal is marked,
		// e.g. moving (1,1) into a corner. Both directions flip.
		if ( !bounce && ( parent.field[newx][newy]==16 || parent.field[newx][newy]==16+2 ) )
		{ directiony=-directiony; newy=y; directionx=-directionx; newx=x; };
		
		// After a bounce the ball keeps its cell for this step and moves with the new direction on
		// the next one.
		x=newx; y=newy;
		
		parent.setBall( x, y );
	}
}
