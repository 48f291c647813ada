package tallaVan.e2;

public class CatmullRomSpline2D 
{
	// Generate Catmull-Rom spline
	//	controlpoints : Control point input data
	//	Npts : number of interpolated points per piece
	//	closed : true on closed spline (connect last point with first point)
	// Result double[], even is x odd is y of generated points
	public static double[] generate(double[] controlpoints,int Npts,boolean closed)
	{
		// One padding point (two doubles) goes before and one after the data. A closed spline
		// needs one more point at the end so it can wrap around. Example: 4 control points,
		// closed, gives 8+4+2=14 doubles, which is 7 points.
		double[] points=new double[controlpoints.length+4+(closed ? 2 :0)];
		
		System.arraycopy(controlpoints, 0, points, 2, controlpoints.length);
		
		// Pad for start and end of spline
		if (closed)
		{
			// Closed: the leading pad is the last control point, and the tail repeats the first
			// two control points.
			points[0]=points[points.length-6];
			points[1]=points[points.length-5];
			points[points.length-4]=points[2];
			points[points.length-3]=points[3];
			points[points.length-2]=points[4];
			points[points.length-1]=points[5];
		}
		else
		{
			// Open: each end point is duplicated, so the curve starts and ends exactly on the
			// first and last control points.
			points[0]=points[2];
			points[1]=points[3];
			points[points.length-2]=points[points.length-4];
			points[points.length-1]=points[points.length-3];
		}
		
		
		
		// Output
		// How many points do we need ?
		int npnts=points.length/2;
		int pieces=npnts-3;
		// Example: 7 padded points give 4 pieces. With Npts=20 that is 4*20+1=81 output points.
		int opnts=pieces*Npts+1;
		double[] output=new double[opnts*2];
		
		int oix=0;
		// Only the very first point is emitted at t=0. Each piece then starts at t=1/Npts, so
		// shared end points are not emitted twice.
		computePoint(2,0,points,output,oix);oix+=2;
		for (int i=2;i<npnts-1;i++)
		{	// Do each point
			for (int t=1;t<=Npts;t++)
			{
				computePoint(i,(double)t/(double)Npts,points,output,oix);oix+=2;
			}
		}
	
		return output;
	}
	
	private static void computePoint(int i,double t,double[] cp,double[] spline,int oix)
	{
		double x=0,y=0;
		// Reads padded points i-2..i+1. The weights give point i-1 at t=0 and point i at t=1, so
		// piece i runs between those two points.
		int ix=(i-2)*2;
		for (int j=-2;j<=1;j++)
		{
			double b=blend(j,t);
			x+=b*cp[ix++];
			y+=b*cp[ix++];
		}
		spline[oix+0]=x;
		spline[oix+1]=y;
	}
	
	private static double blend(int i,double t)
	{
		if (i==-2)
			return ((-t+2)*t -1.0)*t/2.0;
		if (i==-1)
			return ((3*t-5)*t*t + 2.0)/2.0;
		if (i==0)
			return ((-3*t+4)*t + 1)*t/2.0;
		return (t-1.0)*t*t/2;
	}
	
	// Test
	public static void main(String[] args) 
	{
		double[] cp=new double[]{1,1,2,2,3,2,4,0};
		double[] r=generate(cp,20,true);
		for (int i=0;i<r.length;i++)
		{
			System.out.print(r[i]+((i&1)==1 ? "\n" : " "));
		}
	}
}
