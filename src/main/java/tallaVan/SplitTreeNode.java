package tallaVan;

import java.awt.Component;

import javax.swing.JSplitPane;

/**
 * A node in the tree of a window's split views: a leaf holds a view, a split
 * node holds its two sides (left/top and right/bottom) and their split pane.
 */
public class SplitTreeNode
{
	private SplitTreeNode m_Parent;
	private SplitTreeNode m_Left;
	private SplitTreeNode m_Right;
	private DraftView m_View;
	private JSplitPane m_SplitPane;
	private boolean m_Horizontal;

	public SplitTreeNode(SplitTreeNode parent)
	{
		m_Parent = parent;
	}

	SplitTreeNode getParent()
	{
		return m_Parent;
	}

	void setParent(SplitTreeNode parent)
	{
		m_Parent = parent;
	}

	public SplitTreeNode getLeft()
	{
		return m_Left;
	}

	public SplitTreeNode getRight()
	{
		return m_Right;
	}

	/** The view of a leaf; null for a split node. */
	public DraftView getView()
	{
		return m_View;
	}

	void setView(DraftView view)
	{
		m_View = view;
	}

	/** True when the two sides are side by side. */
	public boolean isHorizontal()
	{
		return m_Horizontal;
	}

	JSplitPane getSplitPane()
	{
		return m_SplitPane;
	}

	void setSplitPane(JSplitPane pane, boolean horizontal)
	{
		m_SplitPane = pane;
		m_Horizontal = horizontal;
	}

	/** Adds a side: the left one first, then the right one. */
	void addChild(SplitTreeNode child)
	{
		if (m_Left == null)
			m_Left = child;
		else
			m_Right = child;
	}

	void replaceChild(SplitTreeNode child, SplitTreeNode with)
	{
		if (m_Left == child)
			m_Left = with;
		else if (m_Right == child)
			m_Right = with;
	}

	/** The view's panel, or the split pane. */
	Component getComponent()
	{
		return m_View != null ? m_View.getPanel() : m_SplitPane;
	}

	/** Width (horizontal) or height of this node on screen. */
	public int getSize(boolean horizontal)
	{
		Component c = getComponent();
		return horizontal ? c.getWidth() : c.getHeight();
	}
}
