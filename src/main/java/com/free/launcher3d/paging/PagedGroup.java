/*
 * Horizontal page strip: the pages live in an inner ContentGroup, and scrolling moves that
 * container to the negated scroll position instead of moving the pages, so getScrollX and
 * getScrollY read the offset back from its position. ContentGroup's draw applies its transform and
 * then hands all child drawing to the outer group's drawChildren2 hook, which is empty here for
 * subclasses to fill.
 */
package com.free.launcher3d.paging;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.SnapshotArray;
import com.free.launcher3d.workspace.CellLayout;

public abstract class PagedGroup extends WidgetGroup {
	 
	 protected ContentGroup pageContainer = new ContentGroup ();
	public  PagedGroup() {
		addActor(pageContainer);
	}
	
	/**
	 * Builds on the int-truncated current scroll, so fractions are lost: a container at x -10.7
	 * reads as scroll 10.
	 */
	public void scrollBy(float deltaX, float deltaY) {
		setScrollPosition(getScrollX()+deltaX, getScrollY()+deltaY);
	}
	
	public void addChildAt(int i, Actor widget) {
		this.pageContainer.addActorAt(i, widget); 
	}
	
	public void drawChildren2(Batch batch, float parentAlpha) {
		
	}
	
	@Override
	public void applyTransform(Batch batch, Matrix4 transform) {
		super.applyTransform(batch, transform);
	}
	
	public void setScrollPosition(float scrollX, float scrollY) {
		 this.pageContainer.setPosition(-scrollX,-scrollY);
		 
	}
	
	public void addChild(Actor widget) { 
		this.pageContainer.addActor(widget); 
	}
	public void removeChild(Actor widget) { 
		this.pageContainer.removeActor(widget); 
	}
	@Override
	public Matrix4 computeTransform () {
		
		return super.computeTransform();
	}
	 
	/**
	 * An out-of-range index gives null, whereas getPageChild does no check and casts to
	 * CellLayout.
	 */
	public Actor getChild(int i) {
		if ((i<pageContainer.getChildren().size)&&i>=0) {
			return pageContainer.getChildren().get(i);
		}
		return null;
	}
	public CellLayout getPageChild(int i) {
			return (CellLayout)pageContainer.getChildren().get(i);
	}
	@Override
	public void layout() {
		super.layout();
		// The container keeps its position, so the scroll offset survives, and it grows to width
		// times page count: 720 wide with 5 pages gives 3600.
		this.pageContainer.setBounds(pageContainer.getX(), pageContainer.getY(), getWidth()*this.getChildCount(),getHeight());
	}
	public WidgetGroup getContainer() {

		return this.pageContainer;
	}
	
	public int getScrollX() {
		return (int)( -pageContainer.getX());
	}
	public int getScrollY() {		
		return (int)(-pageContainer.getY());
	}
	
	public int getChildCount() {
		return pageContainer.getChildren().size;
	}
	@Override
	public void resetTransform(Batch batch) {
		super.resetTransform(batch);
	}
	public void clearChildren2() {
		if (pageContainer!=null)pageContainer.clear();		 
	}
	
	@Override
	public void setBounds(float x, float y, float width, float height) {
		super.setBounds(x, y, width, height);
	}
	
	// Inner group that holds the pages and is moved to scroll them
	public  class ContentGroup extends WidgetGroup {
		/**
		 * Draws every visible child in order, with no culling or transform.
		 */
		public void drawVisibleChildren(Batch batch, float parentAlpha) {
			if (getChildCount() > 0) { 
				final SnapshotArray<Actor> children = getChildren();
				int n = children.size;
				for (int i = 0; i < n; i++) {
					Actor actor = children.get(i);
					if (!actor.isVisible()) continue;	 
					actor.draw(batch, parentAlpha);
				}
			}
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			validate();

			// The child-drawing loop is replaced by the drawChildren2 hook, so subclasses alone
			// decide which pages draw.
			if (isTransform()) applyTransform(batch, computeTransform());

			if (getChildCount() > 0) 
			PagedGroup.this.drawChildren2(batch, parentAlpha); 

			if (isTransform()) resetTransform(batch);
		}

	}
	
}
