package tallaVan.rules;

import jApp.Point2d;

import tallaVan.DimEngine;

/**
 * Coordinate dimensioning: the first point is the origin, the second gives the
 * direction, every further point gets a length dimension.
 */
public class CoordinateDimRule extends InsertDimensionRule {
	
	/**
	 * Counts committed points only; the first two set origin and direction, and every later point
	 * gets a dimension.
	 */
	private int cnt=0;
	Point2d origin;
	Point2d dir;

	public void restartCoordinateDimensioning() {
		cnt=0;
	}
	
	public void solve(boolean tentative) {
		newShape=null;
		Point2d p = solver.getArgPoint2d("enter point");
		solver.argsDone();
		// No dimension exists until two points have been committed, so the first two calls only
		// record origin and dir.
		if(cnt>=2) {
			newShape = DimEngine.createLenDim(m_Document, origin, dir, p);
		}
		if (!tentative) {
			// Previews never advance cnt, so moving the pointer cannot shift origin or dir.
			cnt++;
			if(cnt==1) origin=p;
			else if(cnt==2) dir=p;
			if(newShape != null) {
				m_Document.insertNewShape("Insert Dimension",m_Document.m_DimParametersDialog.getInsertLayer(),newShape,false,true);
			}
		}
	}

}
