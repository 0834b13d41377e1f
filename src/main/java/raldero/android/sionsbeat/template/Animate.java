/*
 * Keeps the box an animation occupies, while each subclass decides through getAnimation what
 * object stands for the animation itself.
 */
package raldero.android.sionsbeat.template;

/**
 * An animation with the box it is drawn in.
 */
public abstract class Animate {
	private int x, y, width, height;

	/**
	 * The kind of object returned is left to the subclass.
	 */
	public abstract Object getAnimation();

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
