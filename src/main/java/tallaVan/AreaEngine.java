/*
 * AreaEngine builds a single even-odd path from a set of boundary shapes so the region can be
 * filled. Closed boundaries are added whole. Each open boundary is chained greedily, always to the
 * nearest free end of the open boundaries still left. connected separately tests whether two
 * points lie less than one unit apart; for example, (0,0) and (0,0.9) count as connected.
 */
package tallaVan;

import jApp.Point2d;

import tallaVan.e2.DraftShape;

import java.awt.geom.GeneralPath;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
	Class for grouping of edges and later fill them as an area.
*/
class AreaEngine
{
	/**
		True if the two Points are less than 1 apart.
	*/
    public static boolean connected( Point2d p1, Point2d p2 )
    {
        if( p1.distance(p2) < 1 )
            return true;
        
        return false;
    }
    
    
    /**
    	Makes a Path that Connects all Edges in the input Iterator.
	Open edges are chained by joining each to the nearest free end.
    */
    public static GeneralPath createArea( DraftDocument document, Iterator iter )
    {
        // With even-odd winding, a closed boundary that lies inside another one leaves a hole.
        GeneralPath path = new GeneralPath( GeneralPath.WIND_EVEN_ODD );
		LinkedList<DraftShape> list = new LinkedList<>();
        while( iter.hasNext() )
        {
            list.add( (DraftShape)iter.next() );
        }
        
        while( !list.isEmpty() )
        {
            Point2d p = null;
            // Any item that is not an AreaBoundaryInterface is taken off the list here and
            // contributes nothing to the path.
            Object item = list.removeFirst();
            
            if( item instanceof AreaBoundaryInterface )
            {
                AreaBoundaryInterface boundary = (AreaBoundaryInterface)item;
                
                if( boundary.isClosedPath() )
                {
                    boundary.addPath(path, 0 );
                    continue;
                }
                
                // An open chain starts at end 1 of the first open boundary. p then tracks the
                // loose end of the chain, which is that boundary's end 2.
                p = boundary.getPathEnd( 1 );
                path.moveTo( (float)p.x, (float)p.y );
                boundary.addPath(path, 1 );
                p = boundary.getPathEnd( 2 );
                
                AreaBoundaryInterface found;
                do
                {
                    found = null;
                    int foundI = 0;
                    
                    double foundD = java.lang.Double.MAX_VALUE;
                    
                    for( ListIterator listIter = list.listIterator(); listIter.hasNext(); )
                    {
                        Object candidate = listIter.next();
                        
                        if( !(candidate instanceof AreaBoundaryInterface) )
                            continue;
                        
                        AreaBoundaryInterface other = (AreaBoundaryInterface)candidate;
                        
                        if( other.isClosedPath() )
                            continue;
                        
                        // Both ends of every remaining open boundary are checked, and there is no
                        // distance limit. For example, with p at (10,0) and a candidate with ends
                        // (10.5,0) and (20,0), end 1 wins at distance 0.5. However far away it is,
                        // the nearest end is always joined.
                        for( int i=1;i<=2;i++ )
                        {
                            double d = p.distance( other.getPathEnd(i) );
                            if( d < foundD )
                            {
                                foundD = d;
                                found = other;
                                foundI = i;
                            }
                        }
                    }
                    
                    // found matching edge?
                    if (found != null)
                    {
                        list.remove( list.indexOf(found) );
                        found.addPath(path,foundI);
                        // The boundary is added starting from its matched end, so the chain's new
                        // loose end is the opposite one. The loop ends only when no open boundary
                        // is left to join.
                        p = found.getPathEnd( foundI == 1 ? 2 : 1 );
                    }
                }
                while( found != null );
            }
        }
        
        return path;
    }
}
