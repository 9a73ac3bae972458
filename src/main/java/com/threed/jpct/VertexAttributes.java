package com.threed.jpct;

/**
 * This is a container for vertex attributes. It's used to pass static or
 * dynamic values to shaders for per face and per vertex algorithms.
 * 
 */
public class VertexAttributes {

	/**
	 * Attribute consists of a single floating point value
	 */
	public final static int TYPE_SINGLE_FLOATS = 1;

	/**
	 * Attribute consists of two floating point values
	 */
	public final static int TYPE_TWO_FLOATS = 2;

	/**
	 * Attribute consists of three floating point values
	 */
	public final static int TYPE_THREE_FLOATS = 3;

	/**
	 * Attribute consists of four floating point values
	 */
	public final static int TYPE_FOUR_FLOATS = 4;

	float[] data;
	int type;
	boolean updated = false;
	boolean dynamic = false;
	String name;

	/**
	 * Creates a VertexAttributes object with a given name, content and type
	 * 
	 * @param name
	 *            name of the attribute in the SGL program
	 * @param data
	 *            array of length (SIZE*COUNT)
	 * @param type
	 *            type of attributes defined by TYPE_XXX_FLOATS
	 */
	public VertexAttributes(String name, float[] data, int type) {
		// Copies the caller's array so later changes to it never reach this object; only update()
		// changes the data.
		this.data = new float[data.length];
		System.arraycopy(data, 0, this.data, 0, data.length);
		this.type = type;
		// Starts as updated so the initial content counts as pending.
		updated = true;
		this.name = name;
	}

	/**
	 * Defines, if the content of this attributes object will be changed every
	 * time it's used for rendering (true) or not (false). The default value is
	 * "false". Don't forget to set the attribute dynamic, if you intend to
	 * change it's value.
	 */
	public boolean isDynamic() {
		return dynamic;
	}

	/**
	 * Use this method, to change the dynamic state of the attribute.
	 */
	public void setDynamic(boolean dynamic) {
		this.dynamic = dynamic;
	}

	/**
	 * Updates the content of the attribute array. Data will be update if it
	 * fits into the array. Don't forget to call setDynamic(true) first, if you
	 * intend to change this attribute on a regular basis.
	 * 
	 * @param newData
	 *            new values. This can a single element, the array for a single
	 *            vertex or even for several vertices.
	 * @param offset
	 *            offset for the values in the internal array
	 */
	public void update(float[] newData, int offset) {
		// Non-dynamic attributes reject any change; the data stays as it was.
		if (!dynamic) {
			Logger.log("VertexAttributes haven't been defined as dynamic!",
					Logger.ERROR);
			return;
		}
		int l = newData.length;
		// The whole of newData must fit, or nothing is copied. Example: with 12 floats, offset 9
		// and 3 values fits, while offset 10 is rejected.
		if (offset < 0 || offset + l > data.length) {
			Logger.log("Invalid size: " + offset + "/" + l, Logger.ERROR);
			return;
		}
		System.arraycopy(newData, 0, data, offset, l);
		updated = true;
	}

	/**
	 * Checks if the number of attributes held equals the given vertex count.
	 */
	public boolean matches(int vertexCount) {
		// Float division, so a length that isn't a multiple of type never matches. Example: 12
		// floats with type 3 matches 4 vertices, while 13 floats gives 4.33 and matches none.
		return data.length / (float) type == vertexCount;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

}
