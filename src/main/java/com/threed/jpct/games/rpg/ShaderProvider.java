/*
 * Contract for shader management: shaders are compiled against a frame buffer, looked up by id,
 * attached to objects by id or by entity, cleared, and given fog settings.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.GLSLShader;
import com.threed.jpct.Object3D;
import com.threed.jpct.games.rpg.entities.Entity;

public interface ShaderProvider {

	public void init();

	public GLSLShader getShader(String id);

	public void setShader(String id, Object3D obj);

	public void setShader(Entity entity, Object3D obj);

	public void clearShader(Object3D obj);

	public void setFogging(float fstart, float fend, float r, float g, float b);

	public void compile(FrameBuffer buffer);
}
