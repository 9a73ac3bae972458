/*
 * Mutable set of loading flags for a texture: alpha, clamping, compression and ETC compression,
 * plus a 4bpp switch that starts off and can only be turned on.
 */
package com.threed.jpct.games.rpg.texture;

public class TextureConfig {

	private boolean useAlpha;
	private boolean clamp;
	private boolean compress;
	private boolean etc;
	private boolean fourbpp = false;
	
	/**
	 * The compress_etc argument sets the etc flag. 4bpp cannot be set here, only later through
	 * enable4bpp.
	 */
	public TextureConfig(boolean useAlpha, boolean clamp, boolean compress, boolean compress_etc) {
		this.useAlpha = useAlpha;
		this.clamp = clamp;
		this.compress = compress;
		this.etc = compress_etc;
	}
	
	public void enable4bpp() {
		fourbpp = true;
	}
	
	public boolean is4bpp() {
		return fourbpp;
	}
	
	public boolean isUseAlpha() {
		return useAlpha;
	}

	public void setUseAlpha(boolean useAlpha) {
		this.useAlpha = useAlpha;
	}

	public boolean isClamp() {
		return clamp;
	}

	public void setClamp(boolean clamp) {
		this.clamp = clamp;
	}

	public boolean isCompress() {
		return compress;
	}

	public void setCompress(boolean compress) {
		this.compress = compress;
	}

	public boolean isEtc() {
		return etc;
	}

	public void setEtc(boolean etc) {
		this.etc = etc;
	}
		
}
