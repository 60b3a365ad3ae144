/*
 * Helpers for 4×4 matrices stored as 16-float column-major arrays, the layout
 * android.opengl.Matrix uses, with the translation in elements 12 to 14. mul and makeLookAt return
 * new arrays. cloneMatrix, transpose and inverseOrthonormal write into an array the caller
 * supplies. makeLookAt builds its basis vectors with V3 and its shared tmp1 to tmp3 buffers.
 */
package com.obrofen.livewallpaper.jellyfish;

import android.opengl.Matrix;

/**
 * 行列演算をまとめたクラス
 *
 */
public class MatrixTransformation
{
	/**
	 * Copies the first m elements of a into b, so both arrays must hold at least m elements.
	 */
	public static void cloneMatrix(float[] b, float[] a,int m)
	{
		for (int i = 0; i < m; i++)
		{
			b[i]=a[i];
		}
	}

	
	/**
	 * Inverts a rotation-plus-translation matrix. It transposes the rotation, clears the bottom
	 * row of b and sets the new translation to minus the transposed rotation applied to a's
	 * translation. a and b must be different arrays, because t is read from a after transpose has
	 * written b.
	 */
	public static void inverseOrthonormal(float[] a, float[] b)
	{
		transpose(a, b);
		float[] t = {a[12], a[13], a[14]};
		b[11] = 0;
		b[7] = 0;
		b[3] = 0;
		b[12] = -V3.dot(b[0], b[4], b[8], t);
		b[13] = -V3.dot(b[1], b[5], b[9], t);
		b[14] = -V3.dot(b[2], b[6], b[10], t);
	}

	
	public static float[] makeLookAt(float[]  eye, float[]  center, float[]  up)
	{

		// The normalized basis vectors are built in V3.tmp1, tmp2 and tmp3. axes copies their
		// values into a fresh array before the method returns.
		float[]  forward = V3.normalize(V3.direction(eye, center, V3.tmp1), V3.tmp1);
		float[]  side = V3.normalize(V3.cross(up, forward, V3.tmp2), V3.tmp2);
		float[]  trueUp = V3.normalize(V3.cross(forward, side, V3.tmp3), V3.tmp3);
		// The negated side, forward and up vectors become the first three columns. The translation
		// stays zero with w = 1, so the result rotates but does not move by the eye position.
		float[] axes= {	-side[0],-side[1],-side[2], 0,
				-forward[0],-forward[1],-forward[2], 0,
				-trueUp[0],-trueUp[1],-trueUp[2], 0,
				     0,     0,     0, 1 };
		float[] identity= {			1,	0,	0, 0,
				0,	1,	0, 0,
				0,	0,	1, 0,
				0,	0,	0, 1 };

		float[]  rm = new float[16];

		Matrix.setIdentityM(rm, 0);
		// Multiplying by the identity leaves the values of axes, so rm is those values in a new
		// array.
		Matrix.multiplyMM(rm, 0, axes, 0, identity, 0);
		return rm;
	}

	/**
	 * Returns k × l in column-major order, so applying the result to a vector applies l first and
	 * then k.
	 */
	public static float[]  mul(float[]  k, float[]  l)
	{
		float[]  m = new float[16];
		float
		k00 = k[0],  k01 = k[1],  k02 = k[2],  k03 = k[3],
		k10 = k[4],  k11 = k[5],  k12 = k[6],  k13 = k[7],
		k20 = k[8],  k21 = k[9],  k22 = k[10], k23 = k[11],
		k30 = k[12], k31 = k[13], k32 = k[14], k33 = k[15],

		l00 = l[0],  l01 = l[1],  l02 = l[2],  l03 = l[3],
		l10 = l[4],  l11 = l[5],  l12 = l[6],  l13 = l[7],
		l20 = l[8],  l21 = l[9],  l22 = l[10], l23 = l[11],
		l30 = l[12], l31 = l[13], l32 = l[14], l33 = l[15];

		m[ 0] = k00*l00 + k10*l01 + k20*l02 + k30*l03;
		m[ 1] = k01*l00 + k11*l01 + k21*l02 + k31*l03;
		m[ 2] = k02*l00 + k12*l01 + k22*l02 + k32*l03;
		m[ 3] = k03*l00 + k13*l01 + k23*l02 + k33*l03;

		m[ 4] = k00*l10 + k10*l11 + k20*l12 + k30*l13;
		m[ 5] = k01*l10 + k11*l11 + k21*l12 + k31*l13;
		m[ 6] = k02*l10 + k12*l11 + k22*l12 + k32*l13;
		m[ 7] = k03*l10 + k13*l11 + k23*l12 + k33*l13;

		m[ 8] = k00*l20 + k10*l21 + k20*l22 + k30*l23;
		m[ 9] = k01*l20 + k11*l21 + k21*l22 + k31*l23;
		m[10] = k02*l20 + k12*l21 + k22*l22 + k32*l23;
		m[11] = k03*l20 + k13*l21 + k23*l22 + k33*l23;

		m[12] = k00*l30 + k10*l31 + k20*l32 + k30*l33;
		m[13] = k01*l30 + k11*l31 + k21*l32 + k31*l33;
		m[14] = k02*l30 + k12*l31 + k22*l32 + k32*l33;
		m[15] = k03*l30 + k13*l31 + k23*l32 + k33*l33;
		return m;
	}

	/**
	 * When a and b are the same array, the six off-diagonal pairs are swapped in place. Otherwise
	 * each element is copied to its mirrored index in b, and a is left unchanged.
	 */
	public static void transpose(float[] a, float[] b)
	{
		float t;
		if(a == b){
			t = a[1];a[1] = a[4];a[4] = t;
			t = a[2];a[2] = a[8];a[8] = t;
			t = a[3];a[3] = a[12];a[12] = t;
			t = a[6];a[6] = a[9];a[9] = t;
			t = a[7];a[7] = a[13];a[13] = t;
			t = a[11];a[11] = a[14];a[14] = t;
		}else{
			b[ 0] = a[ 0];
			b[ 1] = a[ 4];
			b[ 2] = a[ 8];
			b[ 3] = a[12];
			b[ 4] = a[ 1];
			b[ 5] = a[ 5];
			b[ 6] = a[ 9];
			b[ 7] = a[13];
			b[ 8] = a[ 2];
			b[ 9] = a[ 6];
			b[10] = a[10];
			b[11] = a[14];
			b[12] = a[ 3];
			b[13] = a[ 7];
			b[14] = a[11];
			b[15] = a[15];
		}
	}
}
