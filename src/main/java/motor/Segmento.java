/*
 * Stores a 2D line segment with its line's slope m and intercept n precomputed, and tests whether
 * two segments cross. cortan finds where the two supporting lines meet, using a vertical segment's
 * x when one side is vertical. It then checks that this point lies inside both segments' bounding
 * boxes.
 */
package motor;

import java.io.Serializable;

public class Segmento implements Serializable{
	private static final long serialVersionUID = -2322423891063564504L;
	public float x0;
	public float y0;
	public float x1;
	public float y1;
	public int id;
	boolean vert;
	float m;
	float n;
	
	public Segmento(float xx0, float yy0, float xx1, float yy1, int id)
	{
		x0=xx0;
		y0=yy0;
		x1=xx1;
		y1=yy1;
		this.id=id;
		vert=false;
		// Vertical segments get no slope: m and n stay 0 and vert marks them.
		if(x1!=x0)
		{
			m=(y1-y0)/(x1-x0);
			n=y1-m*x1;
		}
		else
			vert=true;
	}

	public static boolean cortan(SegmentoEnviar s0, SegmentoEnviar s1)
	{
		return cortan(s0.segm,s1.segm);
	}
	
	public static boolean cortan(Segmento s0, Segmento s1)
	{
		float corteX;
		float corteY;
		// Two vertical or two parallel segments count as not crossing, even when collinear and
		// overlapping.
		if(s0.vert && s1.vert)
		{
			return false;
		}
		else	if(!s0.vert && !s1.vert)
		{
			if(s0.m==s1.m)
				return false;
		}
		if(s0.vert)
		{
			corteX=s0.x0;
			corteY=s1.m*corteX+s1.n;
			if(s1.pertenece(corteX, corteY) && s0.pertenece(corteX, corteY))
				return true;
			else
				return false;
		}
		else if(s1.vert)
		{
			corteX=s1.x0;
			corteY=s0.m*corteX+s0.n;
			if(s0.pertenece(corteX, corteY) && s1.pertenece(corteX, corteY))
				return true;
			else
				return false;
		}
		else
		{
			// Example: y=x (m=1, n=0) and y=-x+2 (m=-1, n=2) give x=(0-2)/(-1-1)=1, then y=1.
			corteX=(s0.n-s1.n)/(s1.m-s0.m);
			corteY=s0.m*corteX+s0.n;
			if(s0.pertenece(corteX, corteY) && s1.pertenece(corteX, corteY))
				return true;
			else
				return false;
		}
	}

	private boolean pertenece(float corteX, float corteY) {
		boolean a,b;
		if((corteX>=x0 && corteX<=x1)||(corteX>=x1 && corteX<=x0))
			a=true;
		else
			a=false;
		if((corteY>=y0 && corteY<=y1)||(corteY>=y1 && corteY<=y0))
			b=true;
		else
			b=false;
		if(a && b) 
			return true;
		else
			return false;
	}
	
	@Override
	public String toString() {
		return "("+x0+","+y0+")-("+x1+","+y1+")";
	}
	
}
