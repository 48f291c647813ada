/*
 * Captures the layout of a tree of split views so that it can be serialized and rebuilt later.
 * Each node is either a leaf that records one view's center, zoom and rotation, or a split that
 * records its orientation, split position and two child states. The SplitTreeNode constructor
 * walks the live tree recursively. restore replays it by splitting the target node's view and
 * recursing into the new children, so the target node must hold a single view when restore starts.
 */
package tallaVan.e2;

import jApp.Point2d;

import tallaVan.DraftView;
import tallaVan.SplitTreeNode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ViewState implements Serializable
{
	static final long		serialVersionUID = 1;
	
	private Point2d			viewCenter;
	private double			viewZoom;
	private double			viewRotation;

	private boolean			horizontal;
	private int				splitAt;

	private ViewState		left, right;
	private boolean			isViewState;
	
	public ViewState(	Point2d viewCenter, double viewZoom, double viewRotation,
						boolean horizontal, int splitAt,
						ViewState left, ViewState right, boolean isViewState) 
	{
		// The center is copied, so later changes to the caller's point do not alter the saved
		// state.
		this.viewCenter = viewCenter != null ? new Point2d(viewCenter) : null;
		this.viewZoom = viewZoom;
		this.viewRotation = viewRotation;
		
		this.horizontal = horizontal;
		this.splitAt = splitAt;
		this.left = left;
		this.right = right;

		this.isViewState = isViewState;
	}
	
	public ViewState(SplitTreeNode node) {
		DraftView view  = node.getView();
		// A node with no view of its own is treated as a split that has two children.
		if(view==null)
		{
			horizontal = node.isHorizontal();
			// The split position is stored as the left child's size along the split orientation.
			splitAt = node.getLeft().getSize(horizontal);
			left = new ViewState(node.getLeft());
			right = new ViewState(node.getRight());
		}
		else
		{
			
			viewCenter = view.getCenter();
			viewZoom = view.getZoom();
			viewRotation = view.getRotation();
			isViewState = true;
		}		
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
	}              

	private void writeObject(ObjectOutputStream out) throws IOException 
	{
			out.defaultWriteObject();  
	}


	public void restore(SplitTreeNode node) {
		// A leaf applies its saved center, zoom and rotation to the node's existing view.
		if(isViewState) node.getView().setView(viewCenter, viewZoom, viewRotation);
		else
		{
			DraftView view = node.getView();
			// The single view is split first, and the new node's two children then receive the
			// left and right substates in turn.
			SplitTreeNode newNode = view.split(horizontal, splitAt);
			left.restore(newNode.getLeft()); right.restore(newNode.getRight());
		}		
	}
	
	/**
	 * Prints the tree for debugging, indenting each level by one more tab than its parent.
	 */
	public void dump(int tab)
	{
		for(int i=0;i<tab;i++)System.out.print("\t");
		if(!isViewState)
		{
			System.out.println("SPLIT " + (horizontal?"HORIZONTAL":"VERITACAL")  + " AT " + splitAt);
			left.dump(tab+1);
			right.dump(tab+1);
		}
		else System.out.println("VIEW " + viewCenter + " " + viewZoom + " " + viewRotation);
	}
	
}
