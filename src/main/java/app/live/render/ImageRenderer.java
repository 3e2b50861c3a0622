/*
 * Draws one video frame as a full-screen textured quad with OpenGL ES 2.0. setImageBuffer sizes
 * direct buffers to the frame and splits its bytes into a full-size single-channel plane and a
 * half-width, half-height two-channel plane. onSurfaceCreated builds the shader program and
 * creates one texture on unit 1 and one on unit 2. Each onDrawFrame re-uploads both planes into
 * those textures and draws two triangles. hasFrame, the frame size and the two plane buffers are
 * the state passed from the uploading side to the drawing side.
 */
package app.live.render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.lantazo.live.utils.LiveUtils;
import com.lantazo.ringagent.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ImageRenderer implements GLSurfaceView.Renderer {
	private Context context;
	/**
	 * Field initializers run before this body, so the coordinate and index arrays already exist
	 * here. GL reads client-side arrays as raw memory, hence direct buffers in native byte order,
	 * 4 bytes per float and 2 per short, each rewound to 0 after filling.
	 */
	public ImageRenderer(Context context) {
		this.context = context;
		final ByteBuffer bb = ByteBuffer.allocateDirect(texCoords.length * 4);
		bb.order(ByteOrder.nativeOrder());
		texCoordBuffer = bb.asFloatBuffer();
		texCoordBuffer.put(texCoords);
		texCoordBuffer.position(0);

		final ByteBuffer bb2 = ByteBuffer.allocateDirect(vertexCoords.length * 4);
		bb2.order(ByteOrder.nativeOrder());
		vertexBuffer = bb2.asFloatBuffer();
		vertexBuffer.put(vertexCoords);
		vertexBuffer.position(0);

		final ByteBuffer bb3 = ByteBuffer.allocateDirect(indices.length * 2);
		bb3.order(ByteOrder.nativeOrder());
		indexBuffer = bb3.asShortBuffer();
		indexBuffer.put(indices);
		indexBuffer.position(0);
	}

	/**
	 * Two triangles, 0-1-2 and 0-2-3, cover the quad formed by the four vertices.
	 */
	short[] indices = new short[] { 0, 1, 2, 0, 2, 3 };
	private FloatBuffer texCoordBuffer;
	private FloatBuffer vertexBuffer;
	private ShortBuffer indexBuffer;
	private ByteBuffer yBuffer;
	private ByteBuffer uvBuffer;

	private int[] yTextureIds = new int[1];
	private int[] uvTextureIds = new int[1];
	private int yTextureUniform;
	private int uvTextureUniform;

	private int positionAttrib;
	private int texCoordAttrib;
	private int frameWidth = 0, frameHeight = 0;

	private int program;
	private boolean hasFrame = false;

	private float[] vertexCoords = new float[] {
			-1.f, 1.f, // top left
			-1.f, -1.f, // bottom left
			1.f, -1.f, // bottom right
			1.f, 1.f // top right
	}; // in counterclockwise order

	/**
	 * Texture row 0 is the first row of uploaded bytes, so mapping t=0 to the top vertices shows
	 * the frame upright.
	 */
	private float[] texCoords = new float[] { 0.f, 0.f, // top left
			0.f, 1.f, // bottom left
			1.f, 1.f, // bottom right
			1.f, 0.f // top right
	};

	/**
	 * Accepts only a frame of exactly width × height × 1.5 bytes. For 640x480 that is 460800, of
	 * which the first 307200 go to the Y buffer and the next 153600 to the UV buffer. Any other
	 * length returns false.
	 */
	private boolean uploadFrame(byte[] frameData) {
		final int frameSize = frameWidth * frameHeight;
		if (frameData.length != (int) (frameSize * 1.5f)) {
			return false;
		}
		yBuffer.put(frameData, 0, frameSize);
		yBuffer.position(0);
		uvBuffer.put(frameData, frameSize, frameSize / 2);
		uvBuffer.position(0);
		return true;

	}

	// build the program used for rendering the textured rectangle
	void buildProgram() {
		// Shader sources come from raw resources; their attribute and uniform names must match the
		// lookups in onSurfaceCreated.
		final String vertexShaderSource =  LiveUtils.readRawTextFile(context, R.raw.vertex_shader);

		final String fragmentShaderSource = LiveUtils.readRawTextFile(context, R.raw.fragment_shader);

		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER,vertexShaderSource);
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER,fragmentShaderSource);
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);
		GLES20.glUseProgram(program);

		final int[] result = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, result, 0);

		// On a failed link the program is deleted and set to 0. The shaders are deleted either
		// way; once attached, GL frees them together with the program.
		if (result[0] != GLES20.GL_TRUE) {
			GLES20.glDeleteProgram(program);
			program = 0;
		}
		GLES20.glDeleteShader(vertexShader);
		GLES20.glDeleteShader(fragmentShader);
	}

	/**
	 * Compile errors are not read here and show up only through the link status that buildProgram
	 * checks.
	 */
	public int loadShader(int type, String shaderSrc) {
		int shader;
		shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, shaderSrc);
		GLES20.glCompileShader(shader);
		return shader;
	}

	@Override
	public void onDrawFrame(GL10 unused) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		// Until a correctly sized frame has been uploaded, only the clear runs, leaving the
		// surface transparent.
		if (hasFrame) {
			GLES20.glUseProgram(program);
			GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
			GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
			GLES20.glEnableVertexAttribArray(positionAttrib);
			GLES20.glEnableVertexAttribArray(texCoordAttrib);

			// The texture bound to unit 1 in onSurfaceCreated stays bound, so selecting the unit
			// makes glTexImage2D replace its contents; the sampler uniform takes the unit number,
			// not the texture id.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
			GLES20.glUniform1i(yTextureUniform, 1); // Texture Unit 1

			/*********** RENDER Y PLANE */
			GLES20.glTexImage2D(
					GLES20.GL_TEXTURE_2D,
					0, //Mip map level
					GLES20.GL_LUMINANCE,
					frameWidth,
					frameHeight,
					0, //border
					GLES20.GL_LUMINANCE,
					GLES20.GL_UNSIGNED_BYTE,
					yBuffer);

			// Linear filtering without mipmaps and edge clamping keep the texture complete in GLES
			// 2.0 for frame sizes that aren't powers of two; the default minification filter
			// expects mipmaps.
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);


			GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
			GLES20.glUniform1i(uvTextureUniform, 2);  // Texture Unit 2
			/*********** RENDER UV PLANE */
			GLES20.glTexImage2D(
					GLES20.GL_TEXTURE_2D,
					0, //Mip map level
					GLES20.GL_LUMINANCE_ALPHA, //UV plane is represented by GL_LUMINANCE_ALPHA format
					frameWidth/2, // UV plane dimensions are halved from Y plane dimensions
					frameHeight/2,
					0, //border
					GLES20.GL_LUMINANCE_ALPHA,
					GLES20.GL_UNSIGNED_BYTE,
					uvBuffer);

			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);

			GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);

			GLES20.glDisableVertexAttribArray(positionAttrib);
			GLES20.glDisableVertexAttribArray(texCoordAttrib);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		// The viewport always spans the full surface; aspect ratio is handled by the view's layout
		// size.
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		buildProgram();
		positionAttrib = GLES20.glGetAttribLocation(program, "a_position");
		texCoordAttrib = GLES20.glGetAttribLocation(program, "a_texCoord");

		GLES20.glEnable(GLES20.GL_TEXTURE_2D);


		yTextureUniform = GLES20.glGetUniformLocation(program, "y_texture");


		// Generates and binds the Y texture on unit 1 once per surface; onDrawFrame relies on this
		// binding, as it does on the UV one below.
		GLES20.glGenTextures(1,yTextureIds,0);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D , yTextureIds[0]);

		GLES20.glEnable(GLES20.GL_TEXTURE_2D);
		uvTextureUniform = GLES20.glGetUniformLocation(program, "uv_texture");

		GLES20.glGenTextures(1,uvTextureIds,0);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D , uvTextureIds[0]);


		// Zero alpha clears to transparent black wherever no frame is drawn.
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0f);
	}

	public void setImageBuffer(byte[] NV12Buffer, int height, int width, int orientation) {
		// Buffers are reallocated only when the size changes, so a steady stream reuses them:
		// width × height bytes for Y and half that for UV.
		boolean updated = (frameWidth != width || frameHeight != height);

		if (updated) {
			frameWidth = width;
			frameHeight = height;
			this.yBuffer = ByteBuffer.allocateDirect(width * height);
			this.yBuffer.order(ByteOrder.nativeOrder());
			this.uvBuffer = ByteBuffer.allocateDirect(width * height / 2);
			this.uvBuffer.order(ByteOrder.nativeOrder());
		}
		// A frame of the wrong length clears hasFrame, so the next draw shows nothing rather than
		// the previous frame.
		hasFrame = uploadFrame(NV12Buffer);
	}
}
