/*
 * Vertex controller that shifts the height of the terrain vertex nearest a chosen x/z point.
 * selectVertex sets the point and clears the pending change, and raise or lower adjust it by 0.5.
 * Each apply copies source to destination and offsets that vertex. persist writes the shifted
 * vertex back into the source mesh and relies on src, min and pos from an earlier apply.
 */
package com.threed.jpct.games.rpg.util;

import com.threed.jpct.GenericVertexController;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

public class TerrainEditor extends GenericVertexController {
	
	private static final long serialVersionUID = 1L;
	/**
	 * -999 marks that no point has been selected yet.
	 */
	private float x = -999;
	private float z = -999;
	private int min = -1;
	private SimpleVector pos = new SimpleVector();
	private float change = 0f;
	private SimpleVector[] src = null;
	
	public void selectVertex(float x, float z) {
		this.x = x;
		this.z = z;
		change = 0;
	}
	
	public void setMarkerPosition(Object3D marker) {
		if (x != -999 && pos != null) {
			marker.clearTranslation();
			marker.translate(pos);
		}
	}
	
	public void raise() {
		// Raising decreases y and lowering increases it.
		change -= 0.5f;
	}
	
	public void lower() {
		change += 0.5f;
	}
	
	public void persist() {
		if (x != -999 && pos != null && change != 0) {
			src[min].set(pos);
			change = 0f;
		}
		
	}
	
	public void apply() {		
		SimpleVector[] dest = getDestinationMesh();
		src = getSourceMesh();		
		min = -1;
		float temp = 1e11f;		
		// Plain nearest search in x/z, with the first vertex winning ties; every destination
		// vertex is reset from the source, so unsaved changes never accumulate.
		for (int i = 0; i < src.length; i++) {
			float tx = src[i].x;
			float tz = src[i].z;
			float dx = tx - x;
			float dz = tz - z;
			float dis = (float) Math.sqrt(dx * dx + dz * dz);
			if (dis < temp) {
				min = i;
				temp = dis;
			}
			dest[i].set(src[i]);
		}
		if (x != -999 && min != -1) {
			dest[min].y += change;
			pos.set(dest[min]);
			System.out.println(dest[min]+"/"+change+"/"+src[min]);
		}
	}

}
