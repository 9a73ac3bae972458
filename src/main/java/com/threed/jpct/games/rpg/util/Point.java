/*
 * Holds an x/z position with rotation, size and an optional payload, and persists it as a fixed
 * record. persist writes x, z, rotation, size, then an int flag, and when that flag is 1 an ARGB
 * int. restore must read them in the same order.
 */
package com.threed.jpct.games.rpg.util;

import com.threed.jpct.RGBColor;
import com.threed.jpct.games.rpg.persistence.Persistable;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.PersistorStream;
import com.threed.jpct.games.rpg.persistence.RestorerStream;

import java.util.List;

public class Point implements Persistable {
	
	public float x;
	public float z;
	
	protected float rotation;
	protected float size;
	protected Object payLoad;
	
	public Point() {
		//Empty
	}
	
	public Point(float x, float z) {
		this.x = x;
		this.z = z;
	}
	
	public Point(float x, float z, float rotation) {
		this.x = x;
		this.z = z;
		setRotation(rotation);
	}
	
	/**
	 * Gives a square of side size centred on the origin and flat in y, e.g. size 4 gives {-2, 2,
	 * 0, 0, -2, 2}.
	 */
	public BoundingBox getBoundingBox() {
		float s = size/2;
		float[] bb = new float[] {-s, s, 0f, 0f, -s, s};
		return new BoundingBox(bb);
	}
	
	public float getX() {
		return x;
	}
	
	public void setX(float x) {
		this.x = x;
	}
	
	public float getZ() {
		return z;
	}
	
	public void setZ(float z) {
		this.z = z;
	}
	
	public void set(float x, float z) {
		this.x = x;
		this.z = z;
	}
	
	public String toString() {
		return x + "/" + z;
	}
	
	public void setRotation(float rot) {
		this.rotation = rot;
	}
	
	public float getRotation() {
		return rotation;
	}

	public void setSize(float size) {
		this.size = size;
	}
	
	public float getSize() {
		return size;
	}
	
	public void setPayLoad(Object object) {
		this.payLoad = object;
	}
	
	public Object getPayLoad() {
		return payLoad;
	}
	
	public void persist(PersistorStream ps) throws Exception {
		ps.write(x);
		ps.write(z);
		ps.write(rotation);
		ps.write(size);
		if (payLoad != null) {
			// Only an RGBColor payload can be stored; any other payload type makes persist throw.
			if (payLoad instanceof RGBColor) {
				RGBColor color = (RGBColor) payLoad;
				ps.write(1);
				ps.write(color.getARGB());
			}
			else {
				throw new RuntimeException("Can't persist a Point instance with payload: "+payLoad);
			}
		}
		else {
			ps.write(0);
		}
	}
	
	public void restore(RestorerStream rs, PersistenceContext context) throws Exception {
		x = rs.readFloat();
		z = rs.readFloat();
		rotation = rs.readFloat();
		size = rs.readFloat();
		// When the flag is not 1 the payload keeps whatever value it held before restore.
		if (rs.readInt() == 1) {
			int c = rs.readInt();
			// Unpacks red from bits 16 to 23, green from 8 to 15, blue from 0 to 7 and alpha from
			// 24 to 31.
			payLoad = new RGBColor((c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff, (c >> 24) & 0xff);
		}
	}
	
	public List<Persistable> getPersistableChildren() {
		return null;
	}

}
