/*
 * Converts a view description into the new element model, recursing into the left and right child
 * views so that a tree of split views is rebuilt from the leaves up.
 */
package tallaVan.elements;

import jApp.Point2d;

import java.io.Serializable;

public class ViewState implements Serializable
{
    static final long serialVersionUID = 1L;

    private Point2d viewCenter;
    private double viewZoom;
    private double viewRotation;
    private boolean horizontal;
    private int splitAt;
    private ViewState left, right;
    private boolean isViewState;

    /**
     * Children are converted before the parent is built; a missing child stays null in the new
     * view state.
     */
    public tallaVan.e2.ViewState convertToNewElements() {
        tallaVan.e2.ViewState l = null;
        if (left != null) {
            l = left.convertToNewElements();
        }
        tallaVan.e2.ViewState r = null;
        if (right != null) {
            r = right.convertToNewElements();
        }
        tallaVan.e2.ViewState newViewState = new tallaVan.e2.ViewState(
                viewCenter,
                viewZoom,
                viewRotation,
                horizontal,
                splitAt,
                l,
                r,
                isViewState);
        return newViewState;
    }
}
