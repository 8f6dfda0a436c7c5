/*
 * Fills an axis-aligned rectangle with one RGBA colour through the fixed-function GL10 pipeline,
 * switching texturing off for the draw and back on afterwards.
 */
package com.torlatra.pririvel.graphic.gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLPainter 
{
	public static void drawRect(GL10 gl, float x1, float y1, float x2, float y2, float r, float g, float b, float a)
    {
    	// Vertex order forms a triangle strip of two triangles sharing the (x1,y1)–(x2,y2)
    	// diagonal, all at z 0.
    	float[] triangle = 
    	{ 
    			x1, y2, 0.f, 
    			x1, y1, 0.f, 
    			x2, y2, 0.f, 
    			x2, y1, 0.f
    	};
        
    	ByteBuffer byteBuf;
    	FloatBuffer vertexBuf;
    	    	
    	// Four vertices of three 4-byte floats need 48 bytes; a direct buffer in native byte order
    	// is allocated anew on every call.
    	byteBuf = ByteBuffer.allocateDirect(4 * 4 * 3);
    	byteBuf.order(ByteOrder.nativeOrder());
    	vertexBuf = byteBuf.asFloatBuffer();
    	
    	vertexBuf.put(triangle);
    	vertexBuf.position(0);
                
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);       
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glColor4f(r, g, b, a);       
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuf);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);        
        // Texture state is re-enabled regardless of what it was before; blending and the vertex
        // array stay enabled.
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnable(GL10.GL_TEXTURE_2D);        
    }
}
