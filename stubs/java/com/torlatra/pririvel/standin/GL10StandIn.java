/*
 * Turns each draw call into one window-pixel bounding box by running its vertices through
 * projection times model-view and then the viewport. Texture, enable and matrix calls update the
 * state those boxes read. Several calls GL would act on do nothing here.
 */
package com.torlatra.pririvel.standin;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Stands in for the device's OpenGL ES 1.x implementation (the GL10 that EGL hands to the GL
 * thread): this machine has no GPU, and under Robolectric EGL / GL are native code that is
 * missing. It draws no pixels. It keeps the state the scene relies on and that can be checked:
 * texture names (generated, uploaded with their size, deleted), the enabled states, the
 * projection / model-view matrices with their stacks and the viewport, and the GL error flag
 * (stack under/overflow, a texture larger than GL_MAX_TEXTURE_SIZE). Every draw call is
 * recorded as a quad in window pixels (origin bottom-left) with the texture and colour alpha it
 * was drawn with; glClear starts a new frame.
 * Calls that do not affect that state are accepted and ignored.
 */
public class GL10StandIn implements GL10, GL11Ext
{
	/** One draw: its window-pixel bounds, the texture bound (0 when untextured) and the colour alpha. */
	public static class Quad
	{
		public int texture;
		public float left, bottom, right, top;
		public float alpha;

		@Override
		public String toString()
		{
			return "tex " + texture + " [" + Math.round(left) + "," + Math.round(bottom) + " - "
					+ Math.round(right) + "," + Math.round(top) + "] a=" + alpha;
		}
	}

	private static final int MAX_STACK = 32;
	/** GL_MAX_TEXTURE_SIZE of a common GLES 1.1 device. */
	public static final int MAX_TEXTURE_SIZE = 4096;

	private int nextTexture = 1;
	private final Set<Integer> textures = new HashSet<Integer>();
	private final Map<Integer, int[]> images = new HashMap<Integer, int[]>();
	private int boundTexture = 0;
	private int texturesUploaded = 0;
	private int drawsWithoutImage = 0;
	private int frames = 0;

	private final Set<Integer> enabled = new HashSet<Integer>();
	private final Set<Integer> clientStates = new HashSet<Integer>();
	private float colorAlpha = 1f;
	private int error = GL_NO_ERROR;

	private int matrixMode = GL_MODELVIEW;
	private float[] modelView = identity();
	private float[] projection = identity();
	private final List<float[]> modelViewStack = new ArrayList<float[]>();
	private final List<float[]> projectionStack = new ArrayList<float[]>();
	private final int[] viewport = new int[4];

	private Buffer vertexPointer = null;
	private int vertexSize = 3;

	private List<Quad> frame = new ArrayList<Quad>();

	// ---- what the checks read ----

	/** Draws since the last glClear. */
	public List<Quad> frameQuads() { return frame; }

	public int frames() { return frames; }

	public int liveTextures() { return textures.size(); }

	/** Width and height of the image uploaded to a live texture, or null. */
	public int[] textureSize(int name) { return textures.contains(name) ? images.get(name) : null; }

	public int texturesUploaded() { return texturesUploaded; }

	/** Textured draws whose bound texture had no image (deleted or never uploaded). */
	public int drawsWithoutImage() { return drawsWithoutImage; }

	public int[] viewport() { return viewport.clone(); }

	// ---- state ----

	private void setError(int e)
	{
		if (error == GL_NO_ERROR)
			error = e;
	}

	@Override public int glGetError()
	{
		int e = error;
		error = GL_NO_ERROR;
		return e;
	}

	@Override public String glGetString(int name) { return name == GL_VERSION ? "OpenGL ES-CM 1.1 stand-in" : "stand-in"; }

	@Override public void glGetIntegerv(int pname, int[] params, int offset)
	{
		// Any other name reads back 0 here, the viewport included, where GL reports the real
		// value.
		if (pname == GL_MAX_TEXTURE_SIZE)
			params[offset] = MAX_TEXTURE_SIZE;
		else
			params[offset] = 0;
	}

	@Override public void glEnable(int cap) { enabled.add(cap); }
	@Override public void glDisable(int cap) { enabled.remove(cap); }
	@Override public void glEnableClientState(int array) { clientStates.add(array); }
	@Override public void glDisableClientState(int array) { clientStates.remove(array); }
	@Override public void glColor4f(float r, float g, float b, float a) { colorAlpha = a; }
	@Override public void glViewport(int x, int y, int w, int h) { viewport[0] = x; viewport[1] = y; viewport[2] = w; viewport[3] = h; }

	@Override public void glClear(int mask)
	{
		if ((mask & GL_COLOR_BUFFER_BIT) != 0)
		{
			frames++;
			frame = new ArrayList<Quad>();
		}
	}

	// ---- textures ----

	@Override public void glGenTextures(int n, int[] names, int offset)
	{
		for (int i = 0; i < n; i++)
		{
			names[offset + i] = nextTexture;
			textures.add(nextTexture);
			nextTexture++;
		}
	}

	@Override public void glDeleteTextures(int n, int[] names, int offset)
	{
		for (int i = 0; i < n; i++)
		{
			int name = names[offset + i];
			textures.remove(name);
			images.remove(name);
			if (boundTexture == name)
				boundTexture = 0;
		}
	}

	@Override public void glBindTexture(int target, int name)
	{
		boundTexture = name;
		if (name != 0)
			textures.add(name);
	}

	@Override public void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels)
	{
		if (width < 0 || height < 0 || width > MAX_TEXTURE_SIZE || height > MAX_TEXTURE_SIZE)
		{
			setError(GL_INVALID_VALUE);
			return;
		}
		// Four bytes per pixel are required whatever the format and type, while GL sizes the read
		// by both: a 64×64 GL_RGB, GL_UNSIGNED_BYTE upload reads 12288 bytes in GL but needs 16384
		// here.
		int needed = width * height * 4;
		if (pixels != null && pixels.remaining() * bytesPerElement(pixels) < needed)
			throw new IllegalArgumentException("remaining() < needed");
		// Target and level are ignored, so a mipmap upload at level 1 replaces the size recorded
		// from level 0, where GL keeps each level apart.
		images.put(boundTexture, new int[] { width, height });
		texturesUploaded++;
	}

	private static int bytesPerElement(Buffer b)
	{
		if (b instanceof java.nio.ByteBuffer) return 1;
		if (b instanceof ShortBuffer) return 2;
		return 4;
	}

	// ---- matrices ----

	@Override public void glMatrixMode(int mode) { matrixMode = mode; }

	/**
	 * Any mode but GL_PROJECTION, GL_TEXTURE included, acts on the model-view matrix here; GL
	 * keeps a separate texture matrix.
	 */
	private float[] current() { return matrixMode == GL_PROJECTION ? projection : modelView; }

	private void setCurrent(float[] m)
	{
		if (matrixMode == GL_PROJECTION) projection = m; else modelView = m;
	}

	@Override public void glLoadIdentity() { setCurrent(identity()); }

	@Override public void glPushMatrix()
	{
		List<float[]> stack = matrixMode == GL_PROJECTION ? projectionStack : modelViewStack;
		// Both stacks share a depth of 32; in GL each has its own, and for projection it may be as
		// small as 2.
		if (stack.size() >= MAX_STACK) { setError(GL_STACK_OVERFLOW); return; }
		stack.add(current().clone());
	}

	@Override public void glPopMatrix()
	{
		List<float[]> stack = matrixMode == GL_PROJECTION ? projectionStack : modelViewStack;
		if (stack.isEmpty()) { setError(GL_STACK_UNDERFLOW); return; }
		setCurrent(stack.remove(stack.size() - 1));
	}

	@Override public void glTranslatef(float x, float y, float z)
	{
		float[] t = identity();
		t[12] = x; t[13] = y; t[14] = z;
		setCurrent(mul(current(), t));
	}

	@Override public void glScalef(float x, float y, float z)
	{
		float[] s = identity();
		s[0] = x; s[5] = y; s[10] = z;
		setCurrent(mul(current(), s));
	}

	@Override public void glRotatef(float angle, float x, float y, float z)
	{
		float len = (float) Math.sqrt(x * x + y * y + z * z);
		if (len == 0) return;
		x /= len; y /= len; z /= len;
		float c = (float) Math.cos(Math.toRadians(angle));
		float s = (float) Math.sin(Math.toRadians(angle));
		float k = 1 - c;
		float[] r = identity();
		r[0] = x * x * k + c;     r[4] = x * y * k - z * s; r[8] = x * z * k + y * s;
		r[1] = y * x * k + z * s; r[5] = y * y * k + c;     r[9] = y * z * k - x * s;
		r[2] = x * z * k - y * s; r[6] = y * z * k + x * s; r[10] = z * z * k + c;
		setCurrent(mul(current(), r));
	}

	@Override public void glOrthof(float l, float r, float b, float t, float n, float f)
	{
		float[] o = identity();
		// l equal to r, b equal to t or n equal to f raises no GL_INVALID_VALUE as in GL; the
		// division puts infinity or NaN into the matrix instead.
		o[0] = 2 / (r - l);
		o[5] = 2 / (t - b);
		o[10] = -2 / (f - n);
		o[12] = -(r + l) / (r - l);
		o[13] = -(t + b) / (t - b);
		o[14] = -(f + n) / (f - n);
		setCurrent(mul(current(), o));
	}

	private static float[] identity()
	{
		float[] m = new float[16];
		m[0] = m[5] = m[10] = m[15] = 1;
		return m;
	}

	/** a * b, column-major as GL keeps them. */
	private static float[] mul(float[] a, float[] b)
	{
		float[] m = new float[16];
		for (int col = 0; col < 4; col++)
			for (int row = 0; row < 4; row++)
			{
				float v = 0;
				for (int k = 0; k < 4; k++)
					v += a[k * 4 + row] * b[col * 4 + k];
				m[col * 4 + row] = v;
			}
		return m;
	}

	// ---- drawing ----

	@Override public void glVertexPointer(int size, int type, int stride, Buffer pointer)
	{
		vertexSize = size;
		vertexPointer = pointer;
	}

	@Override public void glDrawElements(int mode, int count, int type, Buffer indices)
	{
		int[] idx = new int[count];
		// Mode and type are ignored, and every call gives one bounding quad; indices that are not
		// a ShortBuffer, such as GL_UNSIGNED_BYTE ones GL accepts, throw ClassCastException.
		ShortBuffer sb = (ShortBuffer) indices;
		int p = sb.position();
		for (int i = 0; i < count; i++)
			idx[i] = sb.get(p + i) & 0xffff;
		record(idx);
	}

	@Override public void glDrawArrays(int mode, int first, int count)
	{
		int[] idx = new int[count];
		for (int i = 0; i < count; i++)
			idx[i] = first + i;
		record(idx);
	}

	@Override public void glDrawTexfOES(float x, float y, float z, float width, float height)
	{
		Quad q = new Quad();
		q.texture = boundTexture;
		q.left = x; q.bottom = y; q.right = x + width; q.top = y + height;
		q.alpha = colorAlpha;
		countImage(q.texture);
		frame.add(q);
	}

	private void record(int[] idx)
	{
		Quad q = new Quad();
		boolean textured = enabled.contains(GL_TEXTURE_2D) && clientStates.contains(GL_TEXTURE_COORD_ARRAY);
		q.texture = textured ? boundTexture : 0;
		q.alpha = colorAlpha;
		q.left = q.bottom = Float.POSITIVE_INFINITY;
		q.right = q.top = Float.NEGATIVE_INFINITY;
		// Vertices are read as tightly packed floats from index 0, because the type and stride
		// given to glVertexPointer are dropped, unlike GL.
		FloatBuffer vb = (FloatBuffer) vertexPointer;
		float[] mvp = mul(projection, modelView);
		for (int i : idx)
		{
			float x = vb.get(i * vertexSize);
			float y = vb.get(i * vertexSize + 1);
			float z = vertexSize > 2 ? vb.get(i * vertexSize + 2) : 0;
			float cx = mvp[0] * x + mvp[4] * y + mvp[8] * z + mvp[12];
			float cy = mvp[1] * x + mvp[5] * y + mvp[9] * z + mvp[13];
			float cw = mvp[3] * x + mvp[7] * y + mvp[11] * z + mvp[15];
			float wx = viewport[0] + (cx / cw + 1) / 2 * viewport[2];
			float wy = viewport[1] + (cy / cw + 1) / 2 * viewport[3];
			q.left = Math.min(q.left, wx);
			q.right = Math.max(q.right, wx);
			q.bottom = Math.min(q.bottom, wy);
			q.top = Math.max(q.top, wy);
		}
		if (textured)
			countImage(q.texture);
		frame.add(q);
	}

	private void countImage(int texture)
	{
		if (!textures.contains(texture) || !images.containsKey(texture))
			drawsWithoutImage++;
	}

	// ---- accepted, no effect on the state above ----

	@Override public void glActiveTexture(int a0) {}
	@Override public void glAlphaFunc(int a0, float a1) {}
	@Override public void glAlphaFuncx(int a0, int a1) {}
	@Override public void glBlendFunc(int a0, int a1) {}
	@Override public void glClearColor(float a0, float a1, float a2, float a3) {}
	@Override public void glClearColorx(int a0, int a1, int a2, int a3) {}
	@Override public void glClearDepthf(float a0) {}
	@Override public void glClearDepthx(int a0) {}
	@Override public void glClearStencil(int a0) {}
	@Override public void glClientActiveTexture(int a0) {}
	@Override public void glColor4x(int a0, int a1, int a2, int a3) {}
	@Override public void glColorMask(boolean a0, boolean a1, boolean a2, boolean a3) {}
	@Override public void glColorPointer(int a0, int a1, int a2, java.nio.Buffer a3) {}
	@Override public void glCompressedTexImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, java.nio.Buffer a7) {}
	@Override public void glCompressedTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, java.nio.Buffer a8) {}
	@Override public void glCopyTexImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7) {}
	@Override public void glCopyTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7) {}
	@Override public void glCullFace(int a0) {}
	@Override public void glCurrentPaletteMatrixOES(int a0) {}
	/**
	 * The IntBuffer forms of glDeleteTextures and glGenTextures do nothing here: no texture is
	 * freed and no name is given out.
	 */
	@Override public void glDeleteTextures(int a0, java.nio.IntBuffer a1) {}
	@Override public void glDepthFunc(int a0) {}
	@Override public void glDepthMask(boolean a0) {}
	@Override public void glDepthRangef(float a0, float a1) {}
	@Override public void glDepthRangex(int a0, int a1) {}
	@Override public void glDrawTexfvOES(float[] a0, int a1) {}
	@Override public void glDrawTexfvOES(java.nio.FloatBuffer a0) {}
	@Override public void glDrawTexiOES(int a0, int a1, int a2, int a3, int a4) {}
	@Override public void glDrawTexivOES(int[] a0, int a1) {}
	@Override public void glDrawTexivOES(java.nio.IntBuffer a0) {}
	@Override public void glDrawTexsOES(short a0, short a1, short a2, short a3, short a4) {}
	@Override public void glDrawTexsvOES(java.nio.ShortBuffer a0) {}
	@Override public void glDrawTexsvOES(short[] a0, int a1) {}
	@Override public void glDrawTexxOES(int a0, int a1, int a2, int a3, int a4) {}
	@Override public void glDrawTexxvOES(int[] a0, int a1) {}
	@Override public void glDrawTexxvOES(java.nio.IntBuffer a0) {}
	@Override public void glFinish() {}
	@Override public void glFlush() {}
	@Override public void glFogf(int a0, float a1) {}
	@Override public void glFogfv(int a0, float[] a1, int a2) {}
	@Override public void glFogfv(int a0, java.nio.FloatBuffer a1) {}
	@Override public void glFogx(int a0, int a1) {}
	@Override public void glFogxv(int a0, int[] a1, int a2) {}
	@Override public void glFogxv(int a0, java.nio.IntBuffer a1) {}
	@Override public void glFrontFace(int a0) {}
	/**
	 * glFrustumf, and below it glLoadMatrix, glMultMatrix and the fixed-point matrix calls, leave
	 * every matrix unchanged here, while GL sets or multiplies the current one.
	 */
	@Override public void glFrustumf(float a0, float a1, float a2, float a3, float a4, float a5) {}
	@Override public void glFrustumx(int a0, int a1, int a2, int a3, int a4, int a5) {}
	@Override public void glGenTextures(int a0, java.nio.IntBuffer a1) {}
	@Override public void glGetIntegerv(int a0, java.nio.IntBuffer a1) {}
	@Override public void glHint(int a0, int a1) {}
	@Override public void glLightModelf(int a0, float a1) {}
	@Override public void glLightModelfv(int a0, float[] a1, int a2) {}
	@Override public void glLightModelfv(int a0, java.nio.FloatBuffer a1) {}
	@Override public void glLightModelx(int a0, int a1) {}
	@Override public void glLightModelxv(int a0, int[] a1, int a2) {}
	@Override public void glLightModelxv(int a0, java.nio.IntBuffer a1) {}
	@Override public void glLightf(int a0, int a1, float a2) {}
	@Override public void glLightfv(int a0, int a1, float[] a2, int a3) {}
	@Override public void glLightfv(int a0, int a1, java.nio.FloatBuffer a2) {}
	@Override public void glLightx(int a0, int a1, int a2) {}
	@Override public void glLightxv(int a0, int a1, int[] a2, int a3) {}
	@Override public void glLightxv(int a0, int a1, java.nio.IntBuffer a2) {}
	@Override public void glLineWidth(float a0) {}
	@Override public void glLineWidthx(int a0) {}
	@Override public void glLoadMatrixf(float[] a0, int a1) {}
	@Override public void glLoadMatrixf(java.nio.FloatBuffer a0) {}
	@Override public void glLoadMatrixx(int[] a0, int a1) {}
	@Override public void glLoadMatrixx(java.nio.IntBuffer a0) {}
	@Override public void glLoadPaletteFromModelViewMatrixOES() {}
	@Override public void glLogicOp(int a0) {}
	@Override public void glMaterialf(int a0, int a1, float a2) {}
	@Override public void glMaterialfv(int a0, int a1, float[] a2, int a3) {}
	@Override public void glMaterialfv(int a0, int a1, java.nio.FloatBuffer a2) {}
	@Override public void glMaterialx(int a0, int a1, int a2) {}
	@Override public void glMaterialxv(int a0, int a1, int[] a2, int a3) {}
	@Override public void glMaterialxv(int a0, int a1, java.nio.IntBuffer a2) {}
	@Override public void glMatrixIndexPointerOES(int a0, int a1, int a2, int a3) {}
	@Override public void glMatrixIndexPointerOES(int a0, int a1, int a2, java.nio.Buffer a3) {}
	@Override public void glMultMatrixf(float[] a0, int a1) {}
	@Override public void glMultMatrixf(java.nio.FloatBuffer a0) {}
	@Override public void glMultMatrixx(int[] a0, int a1) {}
	@Override public void glMultMatrixx(java.nio.IntBuffer a0) {}
	@Override public void glMultiTexCoord4f(int a0, float a1, float a2, float a3, float a4) {}
	@Override public void glMultiTexCoord4x(int a0, int a1, int a2, int a3, int a4) {}
	@Override public void glNormal3f(float a0, float a1, float a2) {}
	@Override public void glNormal3x(int a0, int a1, int a2) {}
	@Override public void glNormalPointer(int a0, int a1, java.nio.Buffer a2) {}
	@Override public void glOrthox(int a0, int a1, int a2, int a3, int a4, int a5) {}
	@Override public void glPixelStorei(int a0, int a1) {}
	@Override public void glPointSize(float a0) {}
	@Override public void glPointSizex(int a0) {}
	@Override public void glPolygonOffset(float a0, float a1) {}
	@Override public void glPolygonOffsetx(int a0, int a1) {}
	@Override public void glReadPixels(int a0, int a1, int a2, int a3, int a4, int a5, java.nio.Buffer a6) {}
	@Override public void glRotatex(int a0, int a1, int a2, int a3) {}
	@Override public void glSampleCoverage(float a0, boolean a1) {}
	@Override public void glSampleCoveragex(int a0, boolean a1) {}
	@Override public void glScalex(int a0, int a1, int a2) {}
	@Override public void glScissor(int a0, int a1, int a2, int a3) {}
	@Override public void glShadeModel(int a0) {}
	@Override public void glStencilFunc(int a0, int a1, int a2) {}
	@Override public void glStencilMask(int a0) {}
	@Override public void glStencilOp(int a0, int a1, int a2) {}
	@Override public void glTexCoordPointer(int a0, int a1, int a2, java.nio.Buffer a3) {}
	@Override public void glTexEnvf(int a0, int a1, float a2) {}
	@Override public void glTexEnvfv(int a0, int a1, float[] a2, int a3) {}
	@Override public void glTexEnvfv(int a0, int a1, java.nio.FloatBuffer a2) {}
	@Override public void glTexEnvx(int a0, int a1, int a2) {}
	@Override public void glTexEnvxv(int a0, int a1, int[] a2, int a3) {}
	@Override public void glTexEnvxv(int a0, int a1, java.nio.IntBuffer a2) {}
	@Override public void glTexParameterf(int a0, int a1, float a2) {}
	@Override public void glTexParameterfv(int a0, int a1, float[] a2, int a3) {}
	@Override public void glTexParameterx(int a0, int a1, int a2) {}
	@Override public void glTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, java.nio.Buffer a8) {}
	@Override public void glTranslatex(int a0, int a1, int a2) {}
	@Override public void glWeightPointerOES(int a0, int a1, int a2, int a3) {}
	@Override public void glWeightPointerOES(int a0, int a1, int a2, java.nio.Buffer a3) {}
}
