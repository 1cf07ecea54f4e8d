package com.android.cd.didiexpress.driver.objects;

/**
 * A truck length class in metres, from min to max.
 */
public class TruckLength {
	private int id;
	/**
	 * Floats so lengths with fractions of a metre fit; nothing here keeps min at or below max.
	 */
	private float min;
	private float max;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public float getMin() {
		return min;
	}

	public void setMin(float min) {
		this.min = min;
	}

	public float getMax() {
		return max;
	}

	public void setMax(float max) {
		this.max = max;
	}

}
