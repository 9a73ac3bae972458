/*
 * Turns a sound source and a listener's position and facing into left and right channel volumes.
 * It returns one shared two-element array, overwritten by every call, so callers must read it
 * before calling again.
 */
package com.threed.jpct.games.rpg.sound;

import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;

public class SoundLocator {

	private float[] volumes = new float[2];
	private SimpleVector src = new SimpleVector();
	private SimpleVector tar = new SimpleVector();
	private SimpleVector tmp = new SimpleVector();
	private SimpleVector dir = new SimpleVector();
	private Matrix m = new Matrix();
	private Matrix m2 = new Matrix();
	private SimpleVector up = new SimpleVector(0, 1, 0);

	/**
	 * With nonDirectional both channels get 0.95 * volume divided by distance/range and are capped
	 * at 1, e.g. distance 1000 and range 500 give 0.475, while 250 gives 1.9, capped to 1.
	 * Otherwise the offset is turned into the listener's frame on the xz-plane and panned by the
	 * sine of its angle from straight ahead: a source dead ahead gives 0.5 * volume / f on both
	 * channels, one at camera-space +x gives all right, -x all left.
	 */
	public float[] getVolumes(SimpleVector cam, SimpleVector source, SimpleVector camDir, float volume, float range, boolean nonDirectional) {
		
		if (nonDirectional) {
			float distance = cam.distance(source) / range;
			volumes[0] = Math.min(1f, (0.95f * volume) / distance);
			volumes[1] = Math.min(1f, (0.95f * volume) / distance);
		}
		else {
			src.set(source);
			tar.set(cam);
			dir.set(camDir);

			// Project the positions and the direction onto the xz-plane
			src.y = 0;
			tar.y = 0;
			dir.y = 0;

			m = dir.getRotationMatrix(m, up);
			m2 = m.invert3x3(m2);

			float d = tar.distance(src);
			float f;
			if (d != 0) {
				tmp.set(src);
				tmp.sub(tar);
				f = d / range;
			}
			else {
				// When source and listener coincide, an arbitrary direction is used and the tiny f
				// pushes any nonzero share up to the cap of 1.
				tmp.set(1, 1, 1);
				f = 0.0001f;
			}

			tmp.rotate(m2);

			dir.set(0, 0, 1);
			float a = dir.calcAngleFast(tmp);

			// The angle is unsigned, so it is mirrored to 2π − a on the -x side, making its sine
			// negative there and moving the sound to the left channel.
			if (tmp.x < 0) {
				a = (float) Math.PI * 2 - a;
			}

			a = (float) Math.sin(a);

			float l = 0.5f - 0.5f * a;
			l = Math.min(1f, (l * volume) / f);
			float r = 0.5f + 0.5f * a;
			r = Math.min(1f, (r * volume) / f);

			volumes[0] = l;
			volumes[1] = r;
		}
		
		return volumes;
	}

}
