/*
 * Scene settings kept as package-visible static fields in two nested groups, so other classes can
 * read and change them without an instance. JellyfishWallpaperService overwrites several ZoaParam
 * fields from shared preferences each time the wallpaper becomes visible. The other fields keep
 * the values set here.
 */
package com.obrofen.livewallpaper.jellyfish;

public class Debug {
	public static class ZoaParam{
		static  boolean showJellyfish = true;
		static  boolean showPlankton = true;
		static  boolean showRays = true;
		static  boolean showTrails = true;
		static  boolean showInPoints = false;
		static  int jellyfishCount = 3;
		static  float jellyfishPulse = 0.5f;
		static  float jellyfishGrowth = 1.1f;
		static  float jellyfishDrag = 0.1f;
		static  float jellyfishSpeed = 0.02f;
		static  float jellyfishScale = 1.0f;
		
		
	    static  int planktonCount = 30;
	    static  float[] boundsSize = {20,15,20};
	    static  float[] gravity = { 0, -0.01f, 0 };
	   
	    static  float planktonSpeed = 0.03f;
	    static  float planktonScale = 1.0f;
	    static  float planktonDrag = 0.1f;
	    static  float planktonFade = 0.6f;
	    static  float planktonSpread = 5;
	   
	    static  int rayCount = 20;
	    static  float raySpeed = 0.05f;
	    static  float rayLength = 3.0f;
	   
		static float[] cameraOffset = {0, 20, -34};
		
		static float[] jellyfishColor =  {0.8f, 0.8f, 0.4f, 1.0f};
		static float[] planktonColor =  {0.3f, 0.4f, 0.6f, 0.5f};
		static float lightRange =  800.0f;
		static float lightIntensity =  3.0f;
		static float[] rayColor =  {0.7f, 0.4f, 0.4f, 1.0f};
		static float[] backgroundColor =  {0.70f, 0.80f, 1.10f, 0.75f};
		static float[] shadowColor = {0.15f, 0.15f, 0.2f, 0.5f};
	    static float fogDistance =  200.0f;
	    /**
	     * Stored as a float, but JellyfishWallpaperService assigns it the int preference
	     * "shaderTypeList", whose default is 1.
	     */
	    static float shaderType =  1.0f;
		static float[] glowColor = {0.3f, 0.8f, 1.0f, 0.6f};
		static float glowScale = 2.0f;
	
		/**
		 * Unlike the fields above, elapsedTime and windDirection are instance fields, so each
		 * ZoaParam object holds its own copy.
		 */
		float elapsedTime = 0.0f;
	
		float[] windDirection = {1,-1,0};
	}
	public static class Camera{
		static int near = 5;
		static int far = 430;
		static int[] position = {0,0,80};
		static float[] target = {0,0,-24};
		/**
		 * An instance field, unlike the static near, far, position and target above.
		 */
		float[] rotation = {0,0,0};
	}
}
