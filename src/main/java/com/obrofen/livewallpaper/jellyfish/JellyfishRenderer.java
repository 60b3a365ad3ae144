package com.obrofen.livewallpaper.jellyfish;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.preference.PreferenceManager;

import com.obrofen.livewallpaper.jellyfish.Debug.Camera;
import com.obrofen.livewallpaper.jellyfish.Debug.ZoaParam;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class JellyfishRenderer implements GLSurfaceView.Renderer
{
  // Shader programs that we will create.
  private int skyboxProgram;
  private int jellyfishProgram;
  private int planktonProgram;
  private int rayProgram;
  /**
   * Slots are 0 skybox, 1 jellyfish, 2 plankton and 3 ray. The draw code indexes them by these
   * numbers.
   */
  private ShaderProgram[] shaderPrograms;
  
  // Buffers for objects.
  private int[] skyboxBuffers;
  /**
   * These hold VBO ids and are created only when useVbo is true. Otherwise they stay null and the
   * client-side buffers are used.
   */
  private int[] jellyfishBuffers;
  private int[] planktonBuffers;
  
  private FloatBuffer skyboxVertices;
  private ShortBuffer skyboxIndices;
  
  private FloatBuffer jellyfishVertices;
  private FloatBuffer jellyfishNormals;
  private FloatBuffer jellyfishColors;
  private FloatBuffer jellyfishTexCoords;
  private ShortBuffer jellyfishIndices;
  
  private FloatBuffer planktonVertices;
  private FloatBuffer planktonNormals;
  private FloatBuffer planktonTexCoords;
  private ShortBuffer planktonIndices;
  
  // OpenGL variables.
  private int jellyfishTexture0;
  private int planktonTexture;
  private int rayTexture;
  private int noiseTexture;
  private int jellyfishTexture2;
  
  private float[] worldViewProjMatrix;
  private float[] worldMatrix;
  private float[] viewMatrix;
  private float[] projectionMatrix;
  private float[] viewInvMatrix;
  private float[] normalMatrix;
  private float[] prevViewMatrix;
  private float[] modelMatrix;
  private float[] lookAtMatrix;
  
  private float[] joint0Matrix;
  private float[] joint1Matrix;
  private float[] joint2Matrix;
  private float[] joint3Matrix;
  
  private float[] joint0InvTranspose;
  private float[] joint1InvTranspose;
  private float[] joint2InvTranspose;
  private float[] joint3InvTranspose;
  
  // Particle objects.
  private ParticleSystem[] jellyfishes;
  private ParticleSystem[] plankton;
  private ParticleSystem[] rays;
  
  private float shaderType;
  
  // Scene controls.
  private boolean jellyfishEnabled = true;
  private boolean planktonEnabled = true;
  private boolean rayEnabled = true;
  private boolean showInPoints = false;
  private boolean useVbo = false;
  
  // Timing.
  private long time;
  private long elapsedTime = 0;
  private long frameTime = 0;
  
  // Model vertex counts.
  private int jellyfishVertexCount = 8772;
  private int jellyfishColorCount = 8772;
  private int jellyfishTexCoordCount = 8772;
  private int jellyfishNormalCount = 8772;
  private int jellyfishIndexCount = 13848;
  
  /**
   * 12 floats make 4 vertices, and 6 indices make 2 triangles, which form one quad shared by
   * plankton and rays.
   */
  private int planktonVertexCount = 12;
  private int planktonNormalCount = 12;
  private int planktonTexCoordCount = 12;
  private int planktonIndexCount = 6;
  
  private int skyboxVertexCount = 2436;
  private int skyboxIndexCount = 4860;
  
  // Temporary vectors used for math.
  private float[] scratchVector1 = V3.$(0.0f, 0.0f, 0.0f);
  private float[] scratchVector2 = V3.$(0.0f, 0.0f, 0.0f);
  private float[] scratchVector3 = V3.$(0.0f, 0.0f, 0.0f);
  private float[] scratchVector4 = V3.$(0.0f, 0.0f, 0.0f);
  
  // Touch data
  public static float touchY = 0;
  public static float touchX = 0;
  public static float xOffset = 0;
  public static boolean InitView = false;
  
  // Custom vars.
  private float rotationAngle = 0;
  /**
   * Plankton and rays draw the same quad, so whichever of them initialises first builds it and the
   * other reuses it.
   */
  private boolean planktonBuffersReady = false;
  private boolean firstSurfaceCreated = true;
  public static Context context;
  
  // Counters.
  private int jellyfishCount;
  private int planktonCount;
  private int rayCount;
  
  public JellyfishRenderer(Context context)
  {
    // The context is stored in a static field, so the most recently constructed renderer's context
    // is the one all code here uses.
    this.context = context;
  }
  
  /**
   * Load textures from their file definitions.
   * @param id R.drawable resource id for a texture.
   * @return The returned texture id.
   */
  private int loadTexture(int id)
  {
    // Flip the stream vertically to match Y coordinates.
    android.graphics.Matrix flip = new android.graphics.Matrix();
    flip.postScale(1f, -1f);
      
    // Decode the contents into bitmap.
    InputStream stream = context.getResources().openRawResource(id);
    Bitmap tmpBmp = BitmapFactory.decodeStream(stream);
    Bitmap textureBmp = Bitmap.createBitmap(tmpBmp, 0, 0, tmpBmp.getWidth(), tmpBmp.getHeight(), flip, false);
    // The flip makes a new bitmap, so the decoded one and its stream are done with.
    tmpBmp.recycle();
    try {
      stream.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    
    int[] textures = new int[1];
    
    // Generate, bind, and buffer the texture.
    GLES20.glGenTextures(1, textures, 0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, textureBmp, 0);
    
    // Dispose of the bitmap.
    textureBmp.recycle();
    
    // Linear magnification, mip-mapped minification.
    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    // The minification filter uses mipmaps, so the mip chain must be built below. Without it the
    // texture is incomplete for minified sampling.
    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_NEAREST);
    
    GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
    
    // Return the buffer.
    return textures[0];
  }
  
  /**
   * Compile, link, and return shaders and return a shader program.
   * @param type The type of shader.
   * @return The created program's id.
   */
  private int loadShader(String type)
  {
    // Get the new, linked program's id and store its data.
    int program = Shader.initShader(type);
    
    // Each branch fills only the slot for that type, using 0 skybox, 1 jellyfish, 2 plankton, 3
    // ray. shaderPrograms must already be allocated by initGLState.
    if(type == "skybox") {
    // Get the skybox shader params we will change throughout the scene.
      shaderPrograms[0] = new ShaderProgram();
      
      // Get the skybox's shader's vertex position.
      shaderPrograms[0].vertexPositionLoc = GLES20.glGetAttribLocation(program, "aVertexPosition");
      
      // Get the skybox's shader's matrices.
      shaderPrograms[0].worldLoc = GLES20.glGetUniformLocation(program, "uWorld");
      shaderPrograms[0].worldViewProjLoc = GLES20.glGetUniformLocation(program, "uWorldViewProj");
      shaderPrograms[0].viewInvLoc = GLES20.glGetUniformLocation(program, "uViewInv");
      
      // Get the skybox's shader's clipping and fog params.
      shaderPrograms[0].nearLoc = GLES20.glGetUniformLocation(program, "uNear");
      shaderPrograms[0].farLoc = GLES20.glGetUniformLocation(program, "uFar");
      shaderPrograms[0].fogDistLoc = GLES20.glGetUniformLocation(program, "uFogDist");
      shaderPrograms[0].fogTopColLoc = GLES20.glGetUniformLocation(program, "uFogTopCol");
      shaderPrograms[0].fogBottomColLoc = GLES20.glGetUniformLocation(program, "uFogBottomCol");
    } else if(type == "jellyfish") {
      // Get the jellyfish shader params we will change throughout the scene.
      shaderPrograms[1] = new ShaderProgram();
      
      // Get the jellyfish's shader's vertex attributes.
      shaderPrograms[1].vertexPositionLoc = GLES20.glGetAttribLocation(program, "aVertexPosition");
      shaderPrograms[1].vertexNormalLoc = GLES20.glGetAttribLocation(program, "aVertexNormal");
      shaderPrograms[1].vertexColorLoc = GLES20.glGetAttribLocation(program, "aVertexColor");
      shaderPrograms[1].textureCoordLoc = GLES20.glGetAttribLocation(program, "aTextureCoord");
      
      // Get the jellyfish's shader's matrices.
      shaderPrograms[1].worldLoc = GLES20.glGetUniformLocation(program, "uWorld");
      shaderPrograms[1].worldViewProjLoc = GLES20.glGetUniformLocation(program, "uWorldViewProj");
      shaderPrograms[1].viewInvLoc = GLES20.glGetUniformLocation(program, "uViewInv");
      
      // Get the jellyfish's shader's samplers.
      shaderPrograms[1].sampler0Loc = GLES20.glGetUniformLocation(program, "uSampler0");
      shaderPrograms[1].sampler1Loc = GLES20.glGetUniformLocation(program, "uSampler1");
      shaderPrograms[1].sampler2Loc = GLES20.glGetUniformLocation(program, "uSampler2");
      
      // Get the joint matrices.
      shaderPrograms[1].joint0Loc = GLES20.glGetUniformLocation(program, "uJoint0");
      shaderPrograms[1].joint1Loc = GLES20.glGetUniformLocation(program, "uJoint1");
      shaderPrograms[1].joint2Loc = GLES20.glGetUniformLocation(program, "uJoint2");
      shaderPrograms[1].joint3Loc = GLES20.glGetUniformLocation(program, "uJoint3");
      
      // Get the inverse transpose matrices.
      shaderPrograms[1].joint0InvTransposeLoc = GLES20.glGetUniformLocation(program, "uJoint0InvTranspose");
      shaderPrograms[1].joint1InvTransposeLoc = GLES20.glGetUniformLocation(program, "uJoint1InvTranspose");
      shaderPrograms[1].joint2InvTransposeLoc = GLES20.glGetUniformLocation(program, "uJoint2InvTranspose");
      shaderPrograms[1].joint3InvTransposeLoc = GLES20.glGetUniformLocation(program, "uJoint3InvTranspose");
      
      // Get the times for the jellyfishes.
      shaderPrograms[1].currentTimeLoc = GLES20.glGetUniformLocation(program, "uCurrentTime");
      shaderPrograms[1].currentJellyfishTimeLoc = GLES20.glGetUniformLocation(program, "uCurrentJellyfishTime");
      
      // Particular other params.
      shaderPrograms[1].shaderDebugLoc = GLES20.glGetUniformLocation(program, "uShaderDebug");
      shaderPrograms[1].alphaLoc = GLES20.glGetUniformLocation(program, "uAlpha");
      
      shaderPrograms[1].nearLoc = GLES20.glGetUniformLocation(program, "uNear");
      shaderPrograms[1].farLoc = GLES20.glGetUniformLocation(program, "uFar");
      shaderPrograms[1].lightPosLoc = GLES20.glGetUniformLocation(program, "uLightPos");
      shaderPrograms[1].lightColLoc = GLES20.glGetUniformLocation(program, "uLightCol");
      shaderPrograms[1].lightSpecColLoc = GLES20.glGetUniformLocation(program, "uLightSpecCol");
      shaderPrograms[1].lightRadiusLoc = GLES20.glGetUniformLocation(program, "uLightRadius");
      shaderPrograms[1].specPowerLoc = GLES20.glGetUniformLocation(program, "uSpecPower");
      shaderPrograms[1].ambientColLoc = GLES20.glGetUniformLocation(program, "uAmbientCol");
      
      shaderPrograms[1].fogDistLoc = GLES20.glGetUniformLocation(program, "uFogDist");
      shaderPrograms[1].fogTopColLoc = GLES20.glGetUniformLocation(program, "uFogTopCol");
      shaderPrograms[1].fogBottomColLoc = GLES20.glGetUniformLocation(program, "uFogBottomCol");
      shaderPrograms[1].fresnelColLoc = GLES20.glGetUniformLocation(program, "uFresnelCol");
      shaderPrograms[1].fresnelPowerLoc = GLES20.glGetUniformLocation(program, "uFresnelPower");
    } else if(type == "plankton") {
      // Get the plankton shader params we will change throughout the scene.
      shaderPrograms[2] = new ShaderProgram();
      
      // Get the plankton's shader's vertex attributes.
      shaderPrograms[2].vertexPositionLoc = GLES20.glGetAttribLocation(program, "aVertexPosition");
      shaderPrograms[2].vertexNormalLoc = GLES20.glGetAttribLocation(program, "aVertexNormal");
      shaderPrograms[2].textureCoordLoc = GLES20.glGetAttribLocation(program, "aTextureCoord");
      
      // Get the plankton's shader's matrices.
      shaderPrograms[2].worldLoc = GLES20.glGetUniformLocation(program, "uWorld");
      shaderPrograms[2].worldViewProjLoc = GLES20.glGetUniformLocation(program, "uWorldViewProj");
      shaderPrograms[2].viewInvLoc = GLES20.glGetUniformLocation(program, "uViewInv");
      
      // Get the plankton's shader's samplers.
      shaderPrograms[2].sampler0Loc = GLES20.glGetUniformLocation(program, "uSampler0");
      shaderPrograms[2].sampler1Loc = GLES20.glGetUniformLocation(program, "uSampler1");
      
      // Get the time references.
      shaderPrograms[2].currentTimeLoc = GLES20.glGetUniformLocation(program, "uCurrentTime");
      
      // Plankton vars.
      shaderPrograms[2].nearLoc = GLES20.glGetUniformLocation(program, "uNear");
      shaderPrograms[2].farLoc = GLES20.glGetUniformLocation(program, "uFar");
      shaderPrograms[2].ambientColLoc = GLES20.glGetUniformLocation(program, "uAmbientCol");
      shaderPrograms[2].lightSpecColLoc = GLES20.glGetUniformLocation(program, "uLightSpecCol");
      shaderPrograms[2].lightPosLoc = GLES20.glGetUniformLocation(program, "uLightPos");
      shaderPrograms[2].lightColLoc = GLES20.glGetUniformLocation(program, "uLightCol");
      shaderPrograms[2].lightRadiusLoc = GLES20.glGetUniformLocation(program, "uLightRadius");
      shaderPrograms[2].specPowerLoc = GLES20.glGetUniformLocation(program, "uSpecPower");
      
      shaderPrograms[2].fogDistLoc = GLES20.glGetUniformLocation(program, "uFogDist");
      shaderPrograms[2].fogTopColLoc = GLES20.glGetUniformLocation(program, "uFogTopCol");
      shaderPrograms[2].fogBottomColLoc = GLES20.glGetUniformLocation(program, "uFogBottomCol");
      shaderPrograms[2].fresnelColLoc = GLES20.glGetUniformLocation(program, "uFresnelCol");
      shaderPrograms[2].fresnelPowerLoc = GLES20.glGetUniformLocation(program, "uFresnelPower");
      
      // Particle vars.
      shaderPrograms[2].particlePositionLoc = GLES20.glGetUniformLocation(program, "uParticlePosition");
      shaderPrograms[2].particleScaleLoc = GLES20.glGetUniformLocation(program, "uParticleScale");
      shaderPrograms[2].particleMatrixLoc = GLES20.glGetUniformLocation(program, "uParticleMatrix");
      shaderPrograms[2].particleBboxLoc = GLES20.glGetUniformLocation(program, "uPBbox");
      shaderPrograms[2].particleIdLoc = GLES20.glGetUniformLocation(program, "uPID");
      shaderPrograms[2].particleAlphaLoc = GLES20.glGetUniformLocation(program, "uPAlpha");
    } else if(type == "ray") {
      // Get the ray shader params we will change throughout the scene.
      shaderPrograms[3] = new ShaderProgram();
      
      // Get the ray's shader's vertex attributes.
      shaderPrograms[3].vertexPositionLoc = GLES20.glGetAttribLocation(program, "aVertexPosition");
      shaderPrograms[3].textureCoordLoc = GLES20.glGetAttribLocation(program, "aTextureCoord");
      
      // Get the ray's shader's matrices.
      shaderPrograms[3].worldLoc = GLES20.glGetUniformLocation(program, "uWorld");
      shaderPrograms[3].worldViewProjLoc = GLES20.glGetUniformLocation(program, "uWorldViewProj");
      shaderPrograms[3].viewInvLoc = GLES20.glGetUniformLocation(program, "uViewInv");
      
      // Get the ray's shader's samplers.
      shaderPrograms[3].sampler0Loc = GLES20.glGetUniformLocation(program, "uSampler0");
      
      // Ray vars.
      shaderPrograms[3].nearLoc = GLES20.glGetUniformLocation(program, "uNear");
      shaderPrograms[3].farLoc = GLES20.glGetUniformLocation(program, "uFar");
      shaderPrograms[3].fogDistLoc = GLES20.glGetUniformLocation(program, "uFogDist");
      shaderPrograms[3].fogTopColLoc = GLES20.glGetUniformLocation(program, "uFogTopCol");
      shaderPrograms[3].fogBottomColLoc = GLES20.glGetUniformLocation(program, "uFogBottomCol");
      
      // Particle vars.
      shaderPrograms[3].particlePositionLoc = GLES20.glGetUniformLocation(program, "uParticlePosition");
      shaderPrograms[3].particleMatrixLoc = GLES20.glGetUniformLocation(program, "uParticleMatrix");
      shaderPrograms[3].particleBboxLoc = GLES20.glGetUniformLocation(program, "uPBbox");
      shaderPrograms[3].rayAlphaLoc = GLES20.glGetUniformLocation(program, "uRAlpha");
    }
    
    return program;
  }
  
  /**
   * Load the skybox shader and buffers.
   */
  private void initSkybox()
  {
    // Compile and link shaders, get a program object.
    skyboxProgram = loadShader("skybox");
    
    // Create, index, and buffer skybox vertices.
    createSkyboxBuffers();
  }
  
  /**
   * Load the shader, vertex data, and colors for the jellyfish.
   */
  private void initJellyfish()
  {
    // Free what an earlier setup made on this context before it is made again; GL ignores 0.
    GLES20.glDeleteProgram(jellyfishProgram);
    GLES20.glDeleteTextures(2, new int[] {jellyfishTexture0, jellyfishTexture2}, 0);
    if(jellyfishBuffers != null) GLES20.glDeleteBuffers(5, jellyfishBuffers, 0);
    
    // Compile and link shaders, get a program object.
    jellyfishProgram = loadShader("jellyfish");
    
    // Create, index, and buffer jellyfish vertices.
    createJellyfishBuffers();
    
    // Load textures.
    jellyfishTexture0 = loadTexture(R.drawable.jellyfish);
    // noiseTexture is shared with the plankton: whichever part is set up first loads it.
    if(noiseTexture == 0) noiseTexture = loadTexture(R.drawable.noise);
    jellyfishTexture2 = loadTexture(R.drawable.jellynormal);
    
    // Populate the scene with particles.
    spawnJellyfishes();
    
    // Choose the shader type.
    shaderType = ZoaParam.shaderType;
    
    // Show in points?
    showInPoints = ZoaParam.showInPoints;
  }
  
  /**
   * Load the plankton shader, and vertex data.
   */
  private void initPlankton()
  {
    // Free what an earlier setup made on this context before it is made again; GL ignores 0.
    GLES20.glDeleteProgram(planktonProgram);
    GLES20.glDeleteTextures(1, new int[] {planktonTexture}, 0);
    
    planktonProgram = loadShader("plankton");
    
    // Load and number the plankton texture.
    planktonTexture = loadTexture(R.drawable.plankton);
    if(noiseTexture == 0) noiseTexture = loadTexture(R.drawable.noise);
    
    // Create plankton buffers.
    if(!planktonBuffersReady) {
      createPlanktonBuffers();
    }
    
    // Spawn some particles.
    spawnPlankton();
  }
  
  /**
   * Load the ray shader, and vertex and index data.
   */
  private void initRays()
  {
    // Free what an earlier setup made on this context before it is made again; GL ignores 0.
    GLES20.glDeleteProgram(rayProgram);
    GLES20.glDeleteTextures(1, new int[] {rayTexture}, 0);
    
    rayProgram = loadShader("ray");
    
    // Load and number the ray texture.
    rayTexture = loadTexture(R.drawable.glow);
    
    // Create plankton buffers.
    if(!planktonBuffersReady) {
      createPlanktonBuffers();
    }
    
    // Spawn some particles.
    spawnRays();
  }
  
  /**
   * Create the vertex buffer for the skybox.
   */
  private void createSkyboxBuffers()
  {
    // Steps:
    // 1) Initialize a new buffer of floats.
    // 2) Order the buffer in hardware byte order.
    // 3) Set it as a place to store float values.
    // 4) Add vertex position data to the buffer.
    // 5) Reset the buffer position.
    
    // Create, index, and buffer skybox vertices.
    skyboxVertices = ByteBuffer.allocateDirect(skyboxVertexCount * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    ((Buffer) skyboxVertices.put(readFloatAsset("skyboxVertexPositions"))).position(0);
    
    skyboxIndices = ByteBuffer.allocateDirect(skyboxIndexCount * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
    ((Buffer) skyboxIndices.put(readShortAsset("skyboxIndices"))).position(0);
    
    // Create a VBO for the buffer if we should.
    if(useVbo) {
      skyboxBuffers = new int[2];
      
      GLES20.glGenBuffers(1, skyboxBuffers, 0);
      GLES20.glGenBuffers(1, skyboxBuffers, 1);
      
      // Bind the vertex buffer to the index to use it.
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, skyboxBuffers[0]);
      // Create a big buffer with the vertex information we need.
      GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, skyboxVertexCount * 4, skyboxVertices, GLES20.GL_STATIC_DRAW);
      
      // Bind the index buffer to it and create a big buffer for the index information.
      GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, skyboxBuffers[1]);
      GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, skyboxIndexCount * 2, skyboxIndices, GLES20.GL_STATIC_DRAW);
    }
  }
  
  /**
   * Create the vertex buffers of vertex positions, normals, colors, 
   * and texture coordinates for the jellyfishes.
   */
  private void createJellyfishBuffers()
  {
    // Create, index, and buffer jellyfish vertices.
    jellyfishVertices = ByteBuffer.allocateDirect(jellyfishVertexCount * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    ((Buffer) jellyfishVertices.put(readFloatAsset("jellyfishVertexPositions"))).position(0);
    
    jellyfishNormals = ByteBuffer.allocateDirect(jellyfishNormalCount * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    ((Buffer) jellyfishNormals.put(readFloatAsset("jellyfishVertexNormals"))).position(0);
    
    jellyfishColors = ByteBuffer.allocateDirect(jellyfishColorCount * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    ((Buffer) jellyfishColors.put(readFloatAsset("jellyfishVertexColors"))).position(0);
    
    jellyfishTexCoords = ByteBuffer.allocateDirect(jellyfishTexCoordCount * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    ((Buffer) jellyfishTexCoords.put(readFloatAsset("jellyfishVertexTextureCoords"))).position(0);
    
    jellyfishIndices = ByteBuffer.allocateDirect(jellyfishIndexCount * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
    ((Buffer) jellyfishIndices.put(readShortAsset("jellyfishIndices"))).position(0);
    
    if(useVbo) {
      // Make a VBO for the VA object.
      jellyfishBuffers = new int[5];
      
      GLES20.glGenBuffers(1, jellyfishBuffers, 0);
      GLES20.glGenBuffers(1, jellyfishBuffers, 1);
      GLES20.glGenBuffers(1, jellyfishBuffers, 2);
      GLES20.glGenBuffers(1, jellyfishBuffers, 3);
      GLES20.glGenBuffers(1, jellyfishBuffers, 4);
      
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, jellyfishBuffers[0]);
      GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, jellyfishVertexCount * 4, jellyfishVertices, GLES20.GL_STATIC_DRAW);
      
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, jellyfishBuffers[1]);
      GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, jellyfishNormalCount * 4, jellyfishNormals, GLES20.GL_STATIC_DRAW);
      
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, jellyfishBuffers[2]);
      GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, jellyfishColorCount * 4, jellyfishColors, GLES20.GL_STATIC_DRAW);
      
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, jellyfishBuffers[3]);
      GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, jellyfishTexCoordCount * 4, jellyfishTexCoords, GLES20.GL_STATIC_DRAW);
      
      // Slot 4 is the index buffer. Slots 0 to 3 are positions, normals, colours and texture
      // coordinates, in the order drawJellyfish binds them.
      GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, jellyfishBuffers[4]);
      GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, jellyfishIndexCount * 2, jellyfishIndices, GLES20.GL_STATIC_DRAW);
    }
  }
  
  /**
   * Create the vertex buffers of vertex positions, normals, and 
   * texture coordinates for the plankton and rays.
   */
  private void createPlanktonBuffers()
  {
    // Create, index, and buffer plankton vertices.
    planktonVertices = ByteBuffer.allocateDirect(planktonVertexCount * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    ((Buffer) planktonVertices.put(JsonData.planktonVertexPosition)).position(0);
    
    planktonNormals = ByteBuffer.allocateDirect(planktonNormalCount * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    ((Buffer) planktonNormals.put(JsonData.planktonVertexNormal)).position(0);
    
    planktonTexCoords = ByteBuffer.allocateDirect(planktonTexCoordCount * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    ((Buffer) planktonTexCoords.put(JsonData.planktonVertexTextureCoord)).position(0);
    
    planktonIndices = ByteBuffer.allocateDirect(planktonIndexCount * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
    ((Buffer) planktonIndices.put(JsonData.planktonIndice)).position(0);
    
    // Make a VBO for the VA object.
    if(useVbo) {
      // Slot 0 holds positions, 1 normals, 2 texture coordinates and 3 indices. drawRays uses
      // slots 0, 2 and 3.
      planktonBuffers = new int[4];
      
      GLES20.glGenBuffers(1, planktonBuffers, 0);
      GLES20.glGenBuffers(1, planktonBuffers, 1);
      GLES20.glGenBuffers(1, planktonBuffers, 2);
      GLES20.glGenBuffers(1, planktonBuffers, 3);
      
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, planktonBuffers[0]);
      GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, planktonVertexCount * 4, planktonVertices, GLES20.GL_STATIC_DRAW);
      
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, planktonBuffers[1]);
      GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, planktonNormalCount * 4, planktonNormals, GLES20.GL_STATIC_DRAW);
      
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, planktonBuffers[2]);
      GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, planktonTexCoordCount * 4, planktonTexCoords, GLES20.GL_STATIC_DRAW);
      
      GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, planktonBuffers[3]);
      GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, planktonIndexCount * 2, planktonIndices, GLES20.GL_STATIC_DRAW);
    }
    
    planktonBuffersReady = true; 
  }
  
  /**
   * Create the particles for jellyfish.
   */
  private void spawnJellyfishes()
  {
    // Set the number of animal particles.
    jellyfishCount = ZoaParam.jellyfishCount;
    
    // Set up an array for the particle systems.
    jellyfishes = new ParticleSystem[jellyfishCount];
    
    // Create some random data for the particles.
    for(int i = 0; i < jellyfishCount; i++) {
      // Create a new particle object.
      jellyfishes[i] = new ParticleSystem(this);
      
      // Position it somewhere within the bounds.
      jellyfishes[i].position = V3.$(
        (float)Math.random() * 2 * ZoaParam.boundsSize[0] - ZoaParam.boundsSize[0], 
        (float)Math.random() * 2 * ZoaParam.boundsSize[1] - ZoaParam.boundsSize[1], 
        (float)Math.random() * 2 * ZoaParam.boundsSize[2] - ZoaParam.boundsSize[2]);
      
      // Scale it.
      float size = (float)Math.random() * ZoaParam.jellyfishGrowth +  ZoaParam.jellyfishPulse;
      jellyfishes[i].size = V3.$(size, size, size);
      // id offsets the drift phase per body, and angle staggers the pulses so they do not
      // beat together.
      jellyfishes[i].id = i;
      jellyfishes[i].angle = i * 2;
      // updateJellyfish moves a body only while spin equals 1.
      jellyfishes[i].spin = 1f;
      jellyfishes[i].scale = 1f;
    }
    
    // Each jellyfish will use spots to make sure they move in a smooth linked way.
    for(int i = 0; i < jellyfishCount; i++) {
      // Four joints, 0 to 3, so each spots array must hold at least four entries.
      // spots[j].position is the point the joint matrices translate to.
      for(int j = 0; j <= 3; j++) {
        jellyfishes[i].spots[j] = new Particle(this);
        
        for(int k = 0; k < 3; k++) {
          jellyfishes[i].spots[j].position[k] = jellyfishes[i].position[k];
        }
        
        // Move the joints down a little and space them out.
        if(j == 0) {
          jellyfishes[i].spots[0].position[1] = jellyfishes[i].spots[0].position[1] - 6;
        } else {
          // Joints start in a column below the body. With size 1, joint 1 is 9 units below, joint
          // 2 is 12 and joint 3 is 15, while joint 0 is 6 below.
          jellyfishes[i].spots[j].position[1] = (jellyfishes[i].spots[j].position[1] - 6 - (j * 3) * jellyfishes[i].size[0]);
        }
      }
    }
  }
  
  /**
   * Create the particles for plankton.
   */
  private void spawnPlankton()
  {
    // Set the number of plankton particles.
    planktonCount = ZoaParam.planktonCount;
    
    // Set up an array for the particle systems.
    plankton = new ParticleSystem[planktonCount];
    
    // Create some random data for the plankton.
    for(int i = 0; i < planktonCount; i++) {
      // Create a new particle object.
      plankton[i] = new ParticleSystem(this);
      
      // Position it somewhere within the bounds.
      plankton[i].position = V3.$(
        (float)Math.random() * 2 * ZoaParam.boundsSize[0] - ZoaParam.boundsSize[0], 
        (float)Math.random() * 2 * ZoaParam.boundsSize[1] - ZoaParam.boundsSize[1], 
        (float)Math.random() * 2 * ZoaParam.boundsSize[2] - ZoaParam.boundsSize[2]);
      
      // Scale it.
      plankton[i].size = V3.$(
        (float)Math.random() * ZoaParam.planktonFade + ZoaParam.planktonDrag, 
        (float)Math.random() * ZoaParam.planktonFade + ZoaParam.planktonDrag, 
        (float)Math.random() * ZoaParam.planktonFade + ZoaParam.planktonDrag);
      
      // Passed to the shader as uPID, so each particle gets a distinct id.
      plankton[i].id = i;
    }
  }
  
  /**
   * Create the particles for rays.
   */
  private void spawnRays()
  {
    // Set the number of ray particles.
    rayCount = ZoaParam.rayCount;
    
    // Set up an array for the particle systems.
    rays = new ParticleSystem[rayCount];
    
    // Create some random data for the rays.
    for(int i = 0; i < rayCount; i++) {
      // Create a new particle object.
      rays[i] = new ParticleSystem(this);
      
      // Position it somewhere within the bounds.
      rays[i].position = V3.$(
        (float)Math.random() * 6 * ZoaParam.boundsSize[0] - (ZoaParam.boundsSize[0] * 3), 
        ZoaParam.boundsSize[1], 
        (float)Math.random() * 6 * ZoaParam.boundsSize[2] - (ZoaParam.boundsSize[2] * 3));
      
      // Scale it.
      rays[i].size = V3.$(5, 5, 5);
      rays[i].id = i;
    }
  }
  
  /**
   * Load a file containing floats.
   * @param filename The name of the resource to load.
   * @return The array of floats in the file.
   */
  private float[] readFloatAsset(String filename)
  {
    float[] floats;
    
    try {
      InputStream inputStream = context.getAssets().open(filename);
      DataInputStream dataInputStream = new DataInputStream(inputStream);
      
      // How many items?
      int length = dataInputStream.readInt();
      floats = new float[length];
      
      // Import.
      for(int i = 0; i < length; i++) {
        floats[i] = dataInputStream.readFloat();
      }
      
      // Clean up.
      dataInputStream.close();
      inputStream.close();
    } catch(Exception e) {
      e.printStackTrace();
      // On any failure the caller gets null, and its put call then throws.
      floats = null;
    }
    
    return floats;
  }
  
  /**
   * Load a file containing shorts.
   * @param filename The name of the resource to load.
   * @return The array of shorts in the file.
   */
  private short[] readShortAsset(String filename)
  {
    short[] shorts;
    
    try {
      InputStream inputStream = context.getAssets().open(filename);
      DataInputStream dataInputStream = new DataInputStream(inputStream);
      
      // How many items?
      int length = dataInputStream.readInt();
      shorts = new short[length];
      
      // Import.
      for(int i = 0; i < length; i++) {
        shorts[i] = dataInputStream.readShort();
      }
      
      // Clean up.
      dataInputStream.close();
      inputStream.close();
    } catch(Exception e) {
      e.printStackTrace();
      shorts = null;
    }
    
    return shorts;
  }
  
  private void drawSkybox()
  {
    // Don't write depth information so we can render on top shaders later.
    GLES20.glDepthMask(false);
    
    // Set the shader program.
    GLES20.glUseProgram(skyboxProgram);
    
    // Skybox uniforms.
    GLES20.glUniform4f(shaderPrograms[0].fogTopColLoc, ZoaParam.backgroundColor[0], ZoaParam.backgroundColor[1], ZoaParam.backgroundColor[2], ZoaParam.backgroundColor[3]);
    GLES20.glUniform4f(shaderPrograms[0].fogBottomColLoc, ZoaParam.shadowColor[0], ZoaParam.shadowColor[1], ZoaParam.shadowColor[2], ZoaParam.shadowColor[3]);
    GLES20.glUniform1f(shaderPrograms[0].fogDistLoc, ZoaParam.fogDistance);
    GLES20.glUniform1f(shaderPrograms[0].nearLoc, Camera.near);
    GLES20.glUniform1f(shaderPrograms[0].farLoc, Camera.far);
    
    // Scale the skybox up around the origin.
    Matrix.setIdentityM(worldMatrix, 0);
    // The scale of 100 keeps the skybox around the rest of the scene.
    Matrix.scaleM(worldMatrix, 0, 100, 100, 100);
    setMatrices(0);
    
    // Bind the index buffer.
    if(useVbo) {
      // Bind the vertex buffer and use the vertex position attribute.
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, skyboxBuffers[0]);
      
      GLES20.glVertexAttribPointer(shaderPrograms[0].vertexPositionLoc, 3, GLES20.GL_FLOAT, false, 0, 0);
      GLES20.glEnableVertexAttribArray(shaderPrograms[0].vertexPositionLoc);
      
      // Bind the index buffer.
      GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, skyboxBuffers[1]);
    
      // Draw the object.
      GLES20.glDrawElements(GLES20.GL_TRIANGLES, skyboxIndexCount, GLES20.GL_UNSIGNED_SHORT, 0);
    } else {
      GLES20.glVertexAttribPointer(shaderPrograms[0].vertexPositionLoc, 3, GLES20.GL_FLOAT, false, 0, skyboxVertices);
      GLES20.glEnableVertexAttribArray(shaderPrograms[0].vertexPositionLoc);
      
      // Draw the object.
      GLES20.glDrawElements(GLES20.GL_TRIANGLES, skyboxIndexCount, GLES20.GL_UNSIGNED_SHORT, skyboxIndices);
    }
    
    // Disable the vertex attributes in the program so it no longer expects these values.
    GLES20.glDisableVertexAttribArray(shaderPrograms[0].vertexPositionLoc);
    
    // Write depth information again.
    GLES20.glDepthMask(true);
  }
  
  /**
   * Set matrices to their final shader counterparts.
   * @param shaderIndex The array index of the shader set that will receive the matrices.
   */
  private void setMatrices(int shaderIndex)
  {
    // Multiply the world and view matrices together and store the result in the worldViewProj matrix.
    Matrix.multiplyMM(worldViewProjMatrix, 0, viewMatrix, 0, worldMatrix, 0);
    
    // Multiply the worldViewProj and projection matrices together and store the result in the worldViewProj matrix.
    Matrix.multiplyMM(worldViewProjMatrix, 0, projectionMatrix, 0, worldViewProjMatrix, 0);
    
    // Invert the view matrix, keeping the view matrix itself unchanged, and store its transpose.
    Matrix.setIdentityM(viewInvMatrix, 0);
    // prevViewMatrix is only a temporary copy here. viewMatrix is saved before the inversion and
    // restored after it, so the caller's view matrix is unchanged.
    MatrixTransformation.cloneMatrix(prevViewMatrix, viewMatrix, 16);
    // inverseOrthonormal assumes rotation plus translation only, which holds for a setLookAtM
    // result turned by rotateM.
    MatrixTransformation.inverseOrthonormal(viewMatrix, viewInvMatrix);
    MatrixTransformation.cloneMatrix(viewMatrix, prevViewMatrix, 16);
    MatrixTransformation.transpose(viewInvMatrix, normalMatrix);
    
    // Refresh the shader matrices.
    // Pass the world-view-projection matrix to the shader as a uniform.
    GLES20.glUniformMatrix4fv(shaderPrograms[shaderIndex].worldLoc, 1, false, worldMatrix, 0);
    GLES20.glUniformMatrix4fv(shaderPrograms[shaderIndex].worldViewProjLoc, 1, false, worldViewProjMatrix, 0);
    GLES20.glUniformMatrix4fv(shaderPrograms[shaderIndex].viewInvLoc, 1, false, viewInvMatrix, 0);
  }
  
  /**
   * Set the clipping, lighting and fog uniforms shared by the lit shaders.
   */
  private void setCommonUniforms(int currentShaderIndex)
  {
    // Only shader sets 1 and 2 look up all these locations, so this is called only for the
    // jellyfish and plankton programs, each while it is current.
    GLES20.glUniform1f(shaderPrograms[currentShaderIndex].nearLoc, Camera.near);
    GLES20.glUniform1f(shaderPrograms[currentShaderIndex].farLoc, Camera.far);
    GLES20.glUniform3f(shaderPrograms[currentShaderIndex].lightPosLoc, ZoaParam.cameraOffset[0], ZoaParam.cameraOffset[1], ZoaParam.cameraOffset[2]);
    GLES20.glUniform4f(shaderPrograms[currentShaderIndex].lightColLoc, ZoaParam.jellyfishColor[0], ZoaParam.jellyfishColor[1], ZoaParam.jellyfishColor[2], ZoaParam.jellyfishColor[3]);
    GLES20.glUniform1f(shaderPrograms[currentShaderIndex].lightRadiusLoc, ZoaParam.lightRange);
    GLES20.glUniform1f(shaderPrograms[currentShaderIndex].specPowerLoc, ZoaParam.lightIntensity);
    GLES20.glUniform4f(shaderPrograms[currentShaderIndex].ambientColLoc, ZoaParam.rayColor[0], ZoaParam.rayColor[1], ZoaParam.rayColor[2], ZoaParam.rayColor[3]);
    GLES20.glUniform4f(shaderPrograms[currentShaderIndex].lightSpecColLoc, ZoaParam.planktonColor[0], ZoaParam.planktonColor[1], ZoaParam.planktonColor[2], ZoaParam.planktonColor[3]);
    GLES20.glUniform4f(shaderPrograms[currentShaderIndex].fogTopColLoc, ZoaParam.backgroundColor[0], ZoaParam.backgroundColor[1], ZoaParam.backgroundColor[2], ZoaParam.backgroundColor[3]);
    GLES20.glUniform4f(shaderPrograms[currentShaderIndex].fogBottomColLoc, ZoaParam.shadowColor[0], ZoaParam.shadowColor[1], ZoaParam.shadowColor[2], ZoaParam.shadowColor[3]);
    GLES20.glUniform1f(shaderPrograms[currentShaderIndex].fogDistLoc, ZoaParam.fogDistance);
    GLES20.glUniform4f(shaderPrograms[currentShaderIndex].fresnelColLoc, ZoaParam.glowColor[0], ZoaParam.glowColor[1], ZoaParam.glowColor[2], ZoaParam.glowColor[3]);
    GLES20.glUniform1f(shaderPrograms[currentShaderIndex].fresnelPowerLoc, ZoaParam.glowScale);
  }
  
  /**
   * Set matrices and uniforms for rendering particles.
   */
  private void setInstanceUniforms(int currentShaderIndex, int i)
  {
    // Index 2 reads plankton[i] and index 3 reads rays[i], so i must be valid for that array.
    if(currentShaderIndex == 2) {
      GLES20.glUniform3f(shaderPrograms[currentShaderIndex].particlePositionLoc, plankton[i].position[0], plankton[i].position[1], plankton[i].position[2]);
      GLES20.glUniform3f(shaderPrograms[currentShaderIndex].particleScaleLoc, plankton[i].size[0], plankton[i].size[1], plankton[i].size[2]);
      GLES20.glUniform1f(shaderPrograms[currentShaderIndex].particleIdLoc, plankton[i].id);
      GLES20.glUniform1f(shaderPrograms[currentShaderIndex].particleAlphaLoc, ZoaParam.planktonSpread);
    } else if(currentShaderIndex == 3) {
      GLES20.glUniform3f(shaderPrograms[currentShaderIndex].particlePositionLoc, rays[i].position[0], rays[i].position[1], rays[i].position[2]);
      GLES20.glUniform1f(shaderPrograms[currentShaderIndex].rayAlphaLoc, ZoaParam.rayLength);
    }
    
    GLES20.glUniform3f(shaderPrograms[currentShaderIndex].particleBboxLoc, ZoaParam.boundsSize[0], ZoaParam.boundsSize[1], ZoaParam.boundsSize[2]);
    // modelMatrix is the identity during the plankton pass and the scaled look-at matrix during
    // the ray pass.
    GLES20.glUniformMatrix4fv(shaderPrograms[currentShaderIndex].particleMatrixLoc, 1, false, modelMatrix, 0);
  }
  
  /**
   * Update the timer for rendering animations.
   */
  private void updateTime()
  {
    // Long division truncates. 123456789 becomes 23456789, then 23456. The value is written to the
    // plankton program, so it must be current.
    elapsedTime = new Date().getTime();
    time = (elapsedTime % 100000000) / 1000;
    
    // Pass the time of the program to the shader as a uniform.
    GLES20.glUniform1f(shaderPrograms[2].currentTimeLoc, time);
  }
  
  private void setShaderDebug(float debug)
  {
    // Writes to the jellyfish program, which must be in use. The same applies to setAlpha.
    GLES20.glUniform1f(shaderPrograms[1].shaderDebugLoc, debug);
  }
  
  
  private void setAlpha(float alpha)
  {
    GLES20.glUniform1f(shaderPrograms[1].alphaLoc, alpha);
  }
  
  /**
   * Refresh the position and joint matrices of one jellyfish.
   */
  private void updateJellyfish(int index)
  {
    // Advance the pulse angle.
    if(jellyfishes[index].spin == 1) {
      // Larger bodies pulse more slowly. With the default speed 0.025 and size 1, this adds 0.07
      // plus 0.125 divided by 2, which is 0.1325. drawJellyfish then adds a further 0.1 each
      // frame.
      jellyfishes[index].angle += (0.07 + (ZoaParam.jellyfishSpeed * 5 / (jellyfishes[index].size[0] + 1)));
    }
    
    // Update position drag for jellyfish.
    if(jellyfishes[index].spin == 1) {
      // A whole number that steps by one every ten seconds, added to the sine phase so the drift
      // pattern shifts over time.
      long tenSecondSteps = new Date().getTime() / 10000;
      float driftStep = ZoaParam.jellyfishSpeed * jellyfishes[index].size[0];
      // The axes are updated in order, and each reads a neighbour that may already have moved this
      // frame: Y uses the new X, and Z uses the new Y.
      jellyfishes[index].position[0] -= driftStep * Math.sin((jellyfishes[index].position[2] + jellyfishes[index].id + tenSecondSteps) * ZoaParam.jellyfishDrag);
      jellyfishes[index].position[1] -= driftStep * Math.sin((jellyfishes[index].position[0] + jellyfishes[index].id + tenSecondSteps) * ZoaParam.jellyfishDrag);
      jellyfishes[index].position[2] -= driftStep * Math.sin((jellyfishes[index].position[1] + jellyfishes[index].id + tenSecondSteps) * ZoaParam.jellyfishDrag);
    }
    
    // Keep the parent particle inside the simulation area.
    if(jellyfishes[index].spin == 1) {
      if(jellyfishes[index].position[0] > ZoaParam.boundsSize[0]) {
        jellyfishes[index].position[0] = ZoaParam.boundsSize[0];
      }
      
      if(jellyfishes[index].position[1] > ZoaParam.boundsSize[1]) {
        jellyfishes[index].position[1] = ZoaParam.boundsSize[1];
      }
      
      if(jellyfishes[index].position[2] > ZoaParam.boundsSize[2]) {
        jellyfishes[index].position[2] = ZoaParam.boundsSize[2];
      }
      if(jellyfishes[index].position[0] < -ZoaParam.boundsSize[0]) {
        jellyfishes[index].position[0] = -ZoaParam.boundsSize[0];
      }
      
      if(jellyfishes[index].position[1] < -ZoaParam.boundsSize[1]) {
        jellyfishes[index].position[1] = -ZoaParam.boundsSize[1];
      }
      
      if(jellyfishes[index].position[2] < -ZoaParam.boundsSize[2]) {
        jellyfishes[index].position[2] = -ZoaParam.boundsSize[2];
      }
    }
    
    // Avoid other jellyfish.
    if(jellyfishes[index].spin == 1) {
      // Every jellyfish checks every other one, so one frame does n times (n minus 1) distance
      // tests.
      for(int i = 0; i < jellyfishCount; i++) {
        // This jellyfish shouldn't run from itself.
        if(index != i) {
          // The pair reacts inside 4 plus three times each body's size. With both sizes 1 that is
          // 10 units.
          float distanceToTarget, reach = jellyfishes[index].size[0] * 3, otherReach = jellyfishes[i].size[0] * 3; 
          float[] directionToTarget;
          
          // Direction from the other jellyfish to this one.
          scratchVector1 = V3.sub(jellyfishes[index].position, jellyfishes[i].position);
          distanceToTarget = V3.length(scratchVector1);
          directionToTarget = V3.normalize(scratchVector1);
          
          // Push away with a force that grows with the cube of the overlap.
          if(distanceToTarget < 4 + reach + otherReach) {
            // The push is the cube of the overlap times 0.25. At distance 8 with sizes 1 and 1,
            // the overlap is 2, giving 8 times 0.25, or 2 units this frame. Only this jellyfish
            // moves; the other one is pushed on its own update.
            float strength = (float)(Math.pow(Math.max(0, reach + (4 - distanceToTarget) + otherReach), 3) * 0.25);
            scratchVector3 = V3.scale(directionToTarget, strength);
            
            V3.add(jellyfishes[index].position, scratchVector3, jellyfishes[index].position);
          }
        }
      }
    }
    
    // Keep in center of bounding box.
    if(jellyfishes[index].spin == 1) {
      // These factors pull the body toward the origin, faster on Y. A height of 10 becomes 9.99
      // after one frame, while X and Z lose only a tenth of that.
      jellyfishes[index].position[0] *= 0.9999;
      jellyfishes[index].position[1] *= 0.9990;
      jellyfishes[index].position[2] *= 0.9999;
    }
    
    // The head joint follows the body position.
    jellyfishes[index].spots[0].radius = (float)(1.295 * jellyfishes[index].size[0] * (2f - jellyfishes[index].scale));
    updateJoint(index, 0, jellyfishes[index].position);
    
    // spawnJellyfishes sets spin to 1, so the first drag is the one used unless spin is changed
    // elsewhere.
    if(jellyfishes[index].spin == 1) {
      jellyfishes[index].spots[0].drag = -0.02f;
    } else {
      jellyfishes[index].spots[0].drag = -0.04f;
    }
    
    Matrix.setIdentityM(joint0Matrix, 0);
    Matrix.translateM(joint0Matrix, 0, jellyfishes[index].spots[0].position[0], jellyfishes[index].spots[0].position[1], jellyfishes[index].spots[0].position[2]);
    joint0Matrix = MatrixTransformation.mul(joint0Matrix, jellyfishes[index].spots[0].matrix);
    Matrix.scaleM(joint0Matrix, 0, jellyfishes[index].size[0], jellyfishes[index].size[0], jellyfishes[index].size[0]);
    
    // Update remaining floating spots.
    for(int j = 1; j <= 3; j++) {
      jellyfishes[index].spots[j].radius = (float)(2.95 * jellyfishes[index].size[0]);
      // Each joint follows the one before it. Joint 0 follows the body position, so the tail
      // trails the head as a chain.
      updateJoint(index, j, jellyfishes[index].spots[j - 1].position);
      
      if(jellyfishes[index].spin == 1) {
        jellyfishes[index].spots[j].drag = -0.01f;
      } else {
        jellyfishes[index].spots[j].drag = -0.045f;
      }
      
      // Update the matrices by the new spot postions.
      if(j == 1) {
        Matrix.setIdentityM(joint1Matrix, 0);
        Matrix.translateM(joint1Matrix, 0, jellyfishes[index].spots[j].position[0], jellyfishes[index].spots[j].position[1], jellyfishes[index].spots[j].position[2]);
        joint1Matrix = MatrixTransformation.mul(joint1Matrix, jellyfishes[index].spots[j].matrix);
        Matrix.scaleM(joint1Matrix, 0, jellyfishes[index].size[0], jellyfishes[index].size[0], jellyfishes[index].size[0]);
        // This translation comes after the scale, so the offset is in scaled units: 3 times j
        // times size. With j 2 and size 1.5 that is 9 units along the joint's local Y.
        Matrix.translateM(joint1Matrix, 0, 0, j * 3, 0);
      }
      
      if(j == 2) {
        Matrix.setIdentityM(joint2Matrix, 0);
        Matrix.translateM(joint2Matrix, 0, jellyfishes[index].spots[j].position[0], jellyfishes[index].spots[j].position[1], jellyfishes[index].spots[j].position[2]);
        joint2Matrix = MatrixTransformation.mul(joint2Matrix, jellyfishes[index].spots[j].matrix);
        Matrix.scaleM(joint2Matrix, 0, jellyfishes[index].size[0], jellyfishes[index].size[0], jellyfishes[index].size[0]);
        Matrix.translateM(joint2Matrix, 0, 0, j * 3, 0);
      }
      
      if(j == 3) {
        Matrix.setIdentityM(joint3Matrix, 0);
        Matrix.translateM(joint3Matrix, 0, jellyfishes[index].spots[j].position[0], jellyfishes[index].spots[j].position[1], jellyfishes[index].spots[j].position[2]);
        joint3Matrix = MatrixTransformation.mul(joint3Matrix, jellyfishes[index].spots[j].matrix);
        Matrix.scaleM(joint3Matrix, 0, jellyfishes[index].size[0], jellyfishes[index].size[0], jellyfishes[index].size[0]);
        Matrix.translateM(joint3Matrix, 0, 0, j * 3, 0);
      }
    }
    
    // Update body opacity.
    jellyfishes[index].scale = (float)((float)(Math.sin(jellyfishes[index].angle + Math.PI) + 0.6) * 0.2);
    
  }
  
  private void updateJoint(int animalIndex, int jointIndex, float[] target)
  {
    // Pull the joint towards the target, keeping it at its radius from the target.
    V3.sub(target, jellyfishes[animalIndex].spots[jointIndex].position, scratchVector1);
    V3.normalize(scratchVector1, scratchVector2);
    V3.scale(scratchVector2, jellyfishes[animalIndex].spots[jointIndex].radius, scratchVector2);
    V3.sub(scratchVector1, scratchVector2, scratchVector1);
    V3.scale(scratchVector1, jellyfishes[animalIndex].spots[jointIndex].size, scratchVector3);
    scratchVector3[1] += jellyfishes[animalIndex].spots[jointIndex].drag;
    V3.scale(scratchVector3, 10f, scratchVector4);
    V3.add(scratchVector3, scratchVector4, jellyfishes[animalIndex].spots[jointIndex].velocity);
    V3.scale(jellyfishes[animalIndex].spots[jointIndex].velocity, jellyfishes[animalIndex].spots[jointIndex].speed, jellyfishes[animalIndex].spots[jointIndex].velocity);
    V3.add(jellyfishes[animalIndex].spots[jointIndex].position, jellyfishes[animalIndex].spots[jointIndex].velocity, jellyfishes[animalIndex].spots[jointIndex].position);
    
    // Basic wavey sideways motion using a sine wave.
    jellyfishes[animalIndex].spots[jointIndex].position[0] += (float) Math.sin(jellyfishes[animalIndex].spots[jointIndex].position[0] / ZoaParam.planktonScale + 1) * ZoaParam.planktonSpeed * 0.2;
    jellyfishes[animalIndex].spots[jointIndex].position[1] += (float) Math.sin(jellyfishes[animalIndex].spots[jointIndex].position[1] / ZoaParam.planktonScale + 2) * ZoaParam.planktonSpeed * 0.2;
    jellyfishes[animalIndex].spots[jointIndex].position[2] += (float) Math.sin(jellyfishes[animalIndex].spots[jointIndex].position[2] / ZoaParam.planktonScale + 5) * ZoaParam.planktonSpeed * 0.2;
    
    // Orient the joint so that it faces its target.
    Matrix.setIdentityM(jellyfishes[animalIndex].spots[jointIndex].matrix, 0);
    jellyfishes[animalIndex].spots[jointIndex].matrix = MatrixTransformation.makeLookAt(jellyfishes[animalIndex].spots[jointIndex].position, target, Camera.target);
  }
  
  /**
   * Set the current time.
   */
  private void setJellyfishTime(float time)
  {
    // Pass the time of the program to the shader as a uniform.
    GLES20.glUniform1f(shaderPrograms[1].currentJellyfishTimeLoc, time);
  }
  
  /**
   * Set joint positions and joint inverses for the jellyfish shader.
   */
  private void setJointUniforms()
  {
    // Called once per jellyfish, after updateJellyfish has filled the four joint matrices, while
    // the jellyfish program is current.
    GLES20.glUniformMatrix4fv(shaderPrograms[1].joint0Loc, 1, false, joint0Matrix, 0);
    GLES20.glUniformMatrix4fv(shaderPrograms[1].joint1Loc, 1, false, joint1Matrix, 0);
    GLES20.glUniformMatrix4fv(shaderPrograms[1].joint2Loc, 1, false, joint2Matrix, 0);
    GLES20.glUniformMatrix4fv(shaderPrograms[1].joint3Loc, 1, false, joint3Matrix, 0);
    
    MatrixTransformation.inverseOrthonormal(joint0Matrix, joint0InvTranspose);
    MatrixTransformation.inverseOrthonormal(joint1Matrix, joint1InvTranspose);
    MatrixTransformation.inverseOrthonormal(joint2Matrix, joint2InvTranspose);
    MatrixTransformation.inverseOrthonormal(joint3Matrix, joint3InvTranspose);
    
    // Transposed in place. The shader uses these to transform normals.
    MatrixTransformation.transpose(joint0InvTranspose, joint0InvTranspose);
    MatrixTransformation.transpose(joint1InvTranspose, joint1InvTranspose);
    MatrixTransformation.transpose(joint2InvTranspose, joint2InvTranspose);
    MatrixTransformation.transpose(joint3InvTranspose, joint3InvTranspose);
    
    GLES20.glUniformMatrix4fv(shaderPrograms[1].joint0InvTransposeLoc, 1, false, joint0InvTranspose, 0);
    GLES20.glUniformMatrix4fv(shaderPrograms[1].joint1InvTransposeLoc, 1, false, joint1InvTranspose, 0);
    GLES20.glUniformMatrix4fv(shaderPrograms[1].joint2InvTransposeLoc, 1, false, joint2InvTranspose, 0);
    GLES20.glUniformMatrix4fv(shaderPrograms[1].joint3InvTransposeLoc, 1, false, joint3InvTranspose, 0);
  }

  /**
   * Draw all of the jellyfishes in the scene.
   */
  private void drawJellyfish()
  {
    // Don't write depth information into the buffer so we can render semi-transparent
    // objects on top of each other (this only applies to shaders that render transparent objects).
    GLES20.glDepthMask(false);
    
    // Set the shader program.
    GLES20.glUseProgram(jellyfishProgram);
    
    // Bind texture to fragment shader.
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, jellyfishTexture0);
    GLES20.glUniform1i(shaderPrograms[1].sampler0Loc, 0);
    
    GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, noiseTexture);
    GLES20.glUniform1i(shaderPrograms[1].sampler1Loc, 1);
    
    GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, jellyfishTexture2);
    GLES20.glUniform1i(shaderPrograms[1].sampler2Loc, 2);
    
    // Common uniforms.
    setCommonUniforms(1);
    
    // Set the world matrix to the identity matrix (no matrix math to perform).
    Matrix.setIdentityM(worldMatrix, 0);
    setMatrices(1);
    
    setShaderDebug(shaderType);
    
    // Our default shader alpha setting for particles.
    setAlpha(ZoaParam.jellyfishScale);
    
    // Set the vertex buffer attributes we will use.
    if(useVbo) {
      // Bind position buffer.
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, jellyfishBuffers[0]);
      GLES20.glVertexAttribPointer(shaderPrograms[1].vertexPositionLoc, 3, GLES20.GL_FLOAT, false, 0, 0);
      
      // Bind vertex normals.
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, jellyfishBuffers[1]);
      GLES20.glVertexAttribPointer(shaderPrograms[1].vertexNormalLoc, 3, GLES20.GL_FLOAT, false, 0, 0);
      
      // Bind vertex colors.
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, jellyfishBuffers[2]);
      // Colours and texture coordinates are read as three components each, so their arrays hold
      // three floats per vertex, the same as the positions.
      GLES20.glVertexAttribPointer(shaderPrograms[1].vertexColorLoc, 3, GLES20.GL_FLOAT, false, 0, 0);
      
      // Bind texture coordinates.
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, jellyfishBuffers[3]);
      GLES20.glVertexAttribPointer(shaderPrograms[1].textureCoordLoc, 3, GLES20.GL_FLOAT, false, 0, 0);
    } else {
      GLES20.glVertexAttribPointer(shaderPrograms[1].vertexPositionLoc, 3, GLES20.GL_FLOAT, false, 0, jellyfishVertices);
      GLES20.glVertexAttribPointer(shaderPrograms[1].vertexNormalLoc, 3, GLES20.GL_FLOAT, false, 0, jellyfishNormals);
      GLES20.glVertexAttribPointer(shaderPrograms[1].vertexColorLoc, 3, GLES20.GL_FLOAT, false, 0, jellyfishColors);
      GLES20.glVertexAttribPointer(shaderPrograms[1].textureCoordLoc, 3, GLES20.GL_FLOAT, false, 0, jellyfishTexCoords);
    }
    
    GLES20.glEnableVertexAttribArray(shaderPrograms[1].vertexPositionLoc);
    GLES20.glEnableVertexAttribArray(shaderPrograms[1].vertexNormalLoc);
    GLES20.glEnableVertexAttribArray(shaderPrograms[1].vertexColorLoc);
    GLES20.glEnableVertexAttribArray(shaderPrograms[1].textureCoordLoc);
    
    // Iterate through each jellyfish and update it.
    for(int i = 0; i < jellyfishCount; i++) {
      // Update the matrix positions and properties.
      updateJellyfish(i);
      
      // scale goes from -0.08 to 0.32. At angle 0 it is 0.12, because sin(pi) is 0.
      jellyfishes[i].scale = (float)((Math.sin(jellyfishes[i].angle + Math.PI) + 0.6) * 0.2);
      
      // Advance and pass the current time.
      setJellyfishTime(jellyfishes[i].angle += 0.1);
      
      // Pass the current jellyfish's matrices to the shader.
      setJointUniforms();
      
      // Bind the index buffer.
      if(!showInPoints) {
        // Draw as mesh.
        if(useVbo) {
          GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, jellyfishBuffers[4]);
          GLES20.glDrawElements(GLES20.GL_TRIANGLES, jellyfishIndexCount, GLES20.GL_UNSIGNED_SHORT, 0);
        } else {
          GLES20.glDrawElements(GLES20.GL_TRIANGLES, jellyfishIndexCount, GLES20.GL_UNSIGNED_SHORT, jellyfishIndices);
        }
      } else {
        // Draw as points.
        if(useVbo) {
          GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, jellyfishBuffers[4]);
          // Point mode walks the same index list as the triangles, so shared vertices are emitted
          // more than once.
          GLES20.glDrawElements(GLES20.GL_POINTS, jellyfishIndexCount, GLES20.GL_UNSIGNED_SHORT, 0);
        } else {
          GLES20.glDrawElements(GLES20.GL_POINTS, jellyfishIndexCount, GLES20.GL_UNSIGNED_SHORT, jellyfishIndices);
        }
      }
    }
    
    // Disable the vertex attributes in the program so it no longer expects these values.
    GLES20.glDisableVertexAttribArray(shaderPrograms[1].vertexPositionLoc);
    GLES20.glDisableVertexAttribArray(shaderPrograms[1].vertexNormalLoc);
    GLES20.glDisableVertexAttribArray(shaderPrograms[1].vertexColorLoc);
    GLES20.glDisableVertexAttribArray(shaderPrograms[1].textureCoordLoc);
    
    // Write depth information again.
    GLES20.glDepthMask(true);
  }
  
  /**
   * Draw all of the plankton particles.
   */
  private void drawPlankton()
  {
    // Additive blending so the particles glow.
    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
    
    // Set the shader program.
    GLES20.glUseProgram(planktonProgram);
    
    // Bind texture to fragment shader.
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, planktonTexture);
    GLES20.glUniform1i(shaderPrograms[2].sampler0Loc, 0);
    
    GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, noiseTexture);
    GLES20.glUniform1i(shaderPrograms[2].sampler1Loc, 1);
    
    // Common uniforms.
    setCommonUniforms(2);
    
    // Refresh time.
    updateTime();
    
    // Slowly rotate the plankton field around the Y axis.
    Matrix.setIdentityM(worldMatrix, 0);
    
    // 0.1 degrees per frame, so one full turn takes 3600 frames, about 60 seconds at 60 frames a
    // second. It restarts at 0 once past 360.
    rotationAngle += .1;
    if(rotationAngle > 360) rotationAngle = 0;
    Matrix.rotateM(worldMatrix, 0, rotationAngle, 0, 1, 0);
    setMatrices(2);
    
    Matrix.setIdentityM(modelMatrix, 0);
    
    // Set the vertex buffer attributes we will use.
    if(useVbo) {
      // Bind position buffer.
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, planktonBuffers[0]);
      GLES20.glVertexAttribPointer(shaderPrograms[2].vertexPositionLoc, 3, GLES20.GL_FLOAT, false, 0, 0);
      
      // Bind vertex normals.
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, planktonBuffers[1]);
      GLES20.glVertexAttribPointer(shaderPrograms[2].vertexNormalLoc, 3, GLES20.GL_FLOAT, false, 0, 0);
      
      // Bind texture coordinates.
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, planktonBuffers[2]);
      GLES20.glVertexAttribPointer(shaderPrograms[2].textureCoordLoc, 3, GLES20.GL_FLOAT, false, 0, 0);
    } else {
      GLES20.glVertexAttribPointer(shaderPrograms[2].vertexPositionLoc, 3, GLES20.GL_FLOAT, false, 0, planktonVertices);
      GLES20.glVertexAttribPointer(shaderPrograms[2].vertexNormalLoc, 3, GLES20.GL_FLOAT, false, 0, planktonNormals);
      GLES20.glVertexAttribPointer(shaderPrograms[2].textureCoordLoc, 3, GLES20.GL_FLOAT, false, 0, planktonTexCoords);
    }
    
    GLES20.glEnableVertexAttribArray(shaderPrograms[2].vertexPositionLoc);
    GLES20.glEnableVertexAttribArray(shaderPrograms[2].vertexNormalLoc);
    GLES20.glEnableVertexAttribArray(shaderPrograms[2].textureCoordLoc);
    
    // Iterate through each plankton to simulate and render it.
    for(int i = 0; i < planktonCount; i++) {
      // Add gravity and wind.
      V3.add(plankton[i].position, ZoaParam.gravity, plankton[i].position);
      // X reads its own value, while Y reads Z and Z reads the already updated Y. The 200 and 500
      // offsets shift the phases between axes.
      plankton[i].position[0] += Math.sin(plankton[i].position[0] / ZoaParam.planktonScale ) * ZoaParam.planktonSpeed;
      plankton[i].position[1] += Math.sin(plankton[i].position[2] / ZoaParam.planktonScale + 200) * ZoaParam.planktonSpeed;
      plankton[i].position[2] += Math.sin(plankton[i].position[1] / ZoaParam.planktonScale + 500) * ZoaParam.planktonSpeed;
      
      // Set the attributes for this particle.
      setInstanceUniforms(2, i);
      
      if(useVbo) {
        // Bind the index buffer.
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, planktonBuffers[3]);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, planktonIndexCount, GLES20.GL_UNSIGNED_SHORT, 0);
      } else {
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, planktonIndexCount, GLES20.GL_UNSIGNED_SHORT, planktonIndices);
      }
      
      // Reset the positions if they run out of bounds.
      if(plankton[i].position[0] > ZoaParam.boundsSize[0]) {
        plankton[i].position[0] -= ZoaParam.boundsSize[0] * 2;
      }
      
      if(plankton[i].position[1] > ZoaParam.boundsSize[1]) {
        plankton[i].position[1] -= ZoaParam.boundsSize[1] * 2;
      }
      
      if(plankton[i].position[2] > ZoaParam.boundsSize[2]) {
        plankton[i].position[2] -= ZoaParam.boundsSize[2] * 2;
      }
      
      if(plankton[i].position[0] < -ZoaParam.boundsSize[0]) {
        plankton[i].position[0] += ZoaParam.boundsSize[0] * 2;
      }
      
      if(plankton[i].position[1] < -ZoaParam.boundsSize[1]) {
        plankton[i].position[1] += ZoaParam.boundsSize[1] * 2;
      }
      
      if(plankton[i].position[2] < -ZoaParam.boundsSize[2]) {
        plankton[i].position[2] += ZoaParam.boundsSize[2] * 2;
      }
      
    }
    
    // Disable the vertex attributes in the program so it no longer expects these values.
    GLES20.glDisableVertexAttribArray(shaderPrograms[2].vertexPositionLoc);
    GLES20.glDisableVertexAttribArray(shaderPrograms[2].vertexNormalLoc);
    GLES20.glDisableVertexAttribArray(shaderPrograms[2].textureCoordLoc);
    
    // Return the state of blending to render transparent objects.
    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
  }
  
  public void drawRays(int even_odd)
  {
    // Additive blending so the rays glow.
    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
    
    // Don't write depth information into the buffer so we can be unflexible about the order of the particles we are rendering.
    GLES20.glDepthMask(false);
    // Depth testing is off and no pass in this renderer writes depth, so draw order alone decides
    // what covers what. That is why onDrawFrame splits the rays into two passes: even indices are
    // drawn behind the jellyfish and plankton, odd indices in front of them.
    GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    
    // Set the shader program.
    GLES20.glUseProgram(rayProgram);
    
    // Bind texture to fragment shader.
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, rayTexture);
    GLES20.glUniform1i(shaderPrograms[3].sampler0Loc, 0);
    
    // Fog and clipping uniforms.
    GLES20.glUniform4f(shaderPrograms[3].fogTopColLoc, ZoaParam.backgroundColor[0], ZoaParam.backgroundColor[1], ZoaParam.backgroundColor[2], ZoaParam.backgroundColor[3]);
    GLES20.glUniform4f(shaderPrograms[3].fogBottomColLoc, ZoaParam.shadowColor[0], ZoaParam.shadowColor[1], ZoaParam.shadowColor[2], ZoaParam.shadowColor[3]);
    GLES20.glUniform1f(shaderPrograms[3].fogDistLoc, ZoaParam.fogDistance);
    GLES20.glUniform1f(shaderPrograms[3].nearLoc, Camera.near);
    GLES20.glUniform1f(shaderPrograms[3].farLoc, Camera.far);
    
    // Set the world matrix to the identity matrix (no matrix math to perform).
    Matrix.setIdentityM(worldMatrix, 0);
    
    setMatrices(3);
    Matrix.setIdentityM(modelMatrix, 0);
    lookAtMatrix = MatrixTransformation.makeLookAt(ZoaParam.cameraOffset, V3.$(0, 0, 0), Camera.target);
    modelMatrix = MatrixTransformation.mul(lookAtMatrix, modelMatrix);
    // The Z scale of 0 flattens the quad onto the look-at plane. X and Y stretch it to 3 by 120
    // units. modelMatrix is uploaded as uParticleMatrix for every ray.
    Matrix.scaleM(modelMatrix, 0, 3, 120, 0);
    
    // Set the vertex buffer attributes we will use.
    if(useVbo) {
      // Bind position buffer.
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, planktonBuffers[0]);
      GLES20.glVertexAttribPointer(shaderPrograms[3].vertexPositionLoc, 3, GLES20.GL_FLOAT, false, 0, 0);
      
      // Bind texture coordinates.
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, planktonBuffers[2]);
      GLES20.glVertexAttribPointer(shaderPrograms[3].textureCoordLoc, 3, GLES20.GL_FLOAT, false, 0, 0);
    } else {
      GLES20.glVertexAttribPointer(shaderPrograms[3].vertexPositionLoc, 3, GLES20.GL_FLOAT, false, 0, planktonVertices);
      GLES20.glVertexAttribPointer(shaderPrograms[3].textureCoordLoc, 3, GLES20.GL_FLOAT, false, 0, planktonTexCoords);
    }
    
    GLES20.glEnableVertexAttribArray(shaderPrograms[3].vertexPositionLoc);
    GLES20.glEnableVertexAttribArray(shaderPrograms[3].textureCoordLoc);
    
    // Steps by two from even_odd, so each pass moves and draws only its half. A ray is therefore
    // simulated once per frame, not twice.
    for(int i = even_odd; i < rayCount; i += 2) {
      // Add gravity and wind.
      V3.add(rays[i].position, ZoaParam.gravity, rays[i].position);
      rays[i].position[0] += Math.sin(0.1 * rays[i].position[2] * ZoaParam.planktonScale) * ZoaParam.raySpeed;
      rays[i].position[2] += Math.sin(0.1 * rays[i].position[0] * ZoaParam.planktonScale + 500) * ZoaParam.raySpeed;
      
      // Set the attributes for this particle.
      setInstanceUniforms(3, i);
      
      // Bind the index buffer.
      if(useVbo) {
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, planktonBuffers[3]);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, planktonIndexCount, GLES20.GL_UNSIGNED_SHORT, 0);
      } else {
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, planktonIndexCount, GLES20.GL_UNSIGNED_SHORT, planktonIndices);
      }
      
      // Reset the positions if they run out of bounds.
      if(rays[i].position[0] > 3f * ZoaParam.boundsSize[0]) {
        rays[i].position[0] -= ZoaParam.boundsSize[0] * 6;
      }
      
      if(rays[i].position[2] > 3f * ZoaParam.boundsSize[2]) {
        rays[i].position[2] -= ZoaParam.boundsSize[2] * 6;
      }
      
      if(rays[i].position[0] < -3f * ZoaParam.boundsSize[0]) {
        rays[i].position[0] += ZoaParam.boundsSize[0] * 6;
      }
      
      // Y is forced back to 0 after the draw, so the gravity Y step added at the top of the loop
      // only offsets the drawn height for one frame. On the first frame a ray is drawn at
      // boundsSize[1] plus gravity.
      rays[i].position[1] = 0;
      
      if(rays[i].position[2] < -3f * ZoaParam.boundsSize[2]) {
        rays[i].position[2] += ZoaParam.boundsSize[2] * 6;
      }
    }
    
    // Disable the vertex attributes in the program so it no longer expects these values.
    GLES20.glDisableVertexAttribArray(shaderPrograms[3].vertexPositionLoc);
    GLES20.glDisableVertexAttribArray(shaderPrograms[3].textureCoordLoc);
    
    // Return the state of depth buffer writing and transparency blending.
    GLES20.glDepthMask(true);
    GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
  }
  
  /**
   * Clear the previous frame and draw the scene.
   */
  @Override
  public void onDrawFrame(GL10 gl10)
  {
    // Clear any color and depth information.
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    
    // Reset the touch settings if necessary.
    if(InitView) {
      touchY = 0;
      touchX = 0;
      xOffset = 0;
      rotationAngle = 0;
      InitView = false;
    }
    
    // Calculate the new view.
    Matrix.setLookAtM(viewMatrix, 0, 0.0f, 0.0f, Camera.position[2], 0f, 0f, 0f, 0f, 1.0f, 0.0f);
    // rotateM post-multiplies, so these rotations turn the scene about its origin before the
    // look-at is applied. An xOffset of 0.5 gives 90 degrees. Note that touchY turns about Y and
    // touchX turns about X.
    Matrix.rotateM(viewMatrix, 0, xOffset *180, 0, 1, 0);   // Rotate by the wallpaper offset
    Matrix.rotateM(viewMatrix, 0, touchY, 0, 1, 0);         // Rotate around the Y axis by touch
    Matrix.rotateM(viewMatrix, 0, touchX, 1, 0, 0);         // Rotate around the X axis by touch
    
    // viewInvMatrix still holds the inverse that setMatrices computed during the previous frame,
    // so the target lags the camera by one frame. Elements 12 to 14 are the translation column in
    // the column-major layout. On the very first frame the matrix is the identity set in
    // initGLState, so the target is the origin.
    Camera.target = V3.$(-viewInvMatrix[12], -viewInvMatrix[13], -viewInvMatrix[14]);
    
    // Draw the skybox background.
    drawSkybox();
    
    // Render the plankton and animals.
    if(rayEnabled) {
      drawRays(0);
    }
    
    if(jellyfishEnabled) {
      drawJellyfish();
    }
    
    if(planktonEnabled) {
      drawPlankton();
    }
    
    if(rayEnabled) {
      drawRays(1);
    }
  }
  
  /**
   * Set the viewport and matrices for the perspective of the scene.
   */
  @Override
  public void onSurfaceChanged(GL10 gl10, int width, int height)
  {
    // Size the particle bounds from the surface size.
    ZoaParam.boundsSize[0] = width / 40;
    ZoaParam.boundsSize[1] = height / 40;
    ZoaParam.boundsSize[2] = width / 40;
    GLES20.glViewport(0, 0, width, height);
    
    // Create a new perspective projection matrix. The height will stay the same
    float ratio = (float)width / height;
    // (left, right, bottom, top, near, far);
    Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1, 1, Camera.near, Camera.far);
  }
  
  /**
   * Initialize the shaders, buffers, and base renderer parameters.
   */
  @Override
  public void onSurfaceCreated(GL10 gl10, EGLConfig config)
  {
    // GLSurfaceView calls onSurfaceCreated before onSurfaceChanged. The first spawn therefore uses
    // whatever boundsSize held before; the new bounds only take effect through the per-frame clamp
    // (jellyfish) and wrap (plankton, rays). GLSurfaceView hands its EGLConfig each time it makes
    // a new context, which holds none of the earlier shaders, textures and buffers, so all is made
    // again; GLEngine hands none when it shows the wallpaper again on the kept context.
    if(firstSurfaceCreated || config != null) {
      // The quad that plankton and rays share is made again too.
      planktonBuffersReady = false;
      // Ids from an earlier context name nothing on this one.
      jellyfishProgram = planktonProgram = rayProgram = 0;
      jellyfishTexture0 = noiseTexture = jellyfishTexture2 = planktonTexture = rayTexture = 0;
      jellyfishBuffers = null;
      
      // Determine what version of Android we are running.
      detectVboSupport();
      
      // Load user's controls.
      loadPreferences();
      
      // Initialize shaders, objects, buffers, and textures.
      initGLState();
      
      // Create the skybox shader and buffers.
      initSkybox();
      
      // Create the jellyfish shader and buffers.
      if(jellyfishEnabled) initJellyfish();
      
      // Create the plankton shader and buffers.
      if(planktonEnabled) initPlankton();
      
      // Create the ray shader and buffers.
      if(rayEnabled) initRays();
      
      // Set a boolean to prevent this from being run again on this context.
      firstSurfaceCreated = false;
    } else {
      // Pick up the current settings.
      shaderType = ZoaParam.shaderType;
      showInPoints = ZoaParam.showInPoints;
      
      // Toggling any features requires setup.
      if(jellyfishEnabled != ZoaParam.showJellyfish) {
        // Only a switch from off to on runs the setup (shader, textures, spawn). Switching off
        // just clears the flag, and the existing objects are kept.
        if(!jellyfishEnabled) initJellyfish();
        
        // Sync the system param with the state.
        jellyfishEnabled = ZoaParam.showJellyfish;
      }
      
      if(planktonEnabled != ZoaParam.showPlankton) {
        if(!planktonEnabled) initPlankton();
        
        // Sync the system param with the state.
        planktonEnabled = ZoaParam.showPlankton;
      }
      
      if(rayEnabled != ZoaParam.showRays) {
        if(!rayEnabled) initRays();
        
        // Sync the system param with the state.
        rayEnabled = ZoaParam.showRays;
      }
      
      // Update populations.
      if(jellyfishCount != ZoaParam.jellyfishCount) {
        spawnJellyfishes();
      }
      
      if(planktonCount != ZoaParam.planktonCount) {
        spawnPlankton();
      }
      
      if(rayCount != ZoaParam.rayCount) {
        spawnRays();
      }
    }
  }
  
  /**
   * Enable VBO buffers on SDK level 9 and above.
   */
  private void detectVboSupport()
  {
    // Determine what version of Android we are running.
    int versionSdk = Integer.parseInt(android.os.Build.VERSION.SDK);
    
    // The offset-taking GLES20 glVertexAttribPointer and glDrawElements overloads used by the VBO
    // paths exist only from API level 9. Below that, the client-side buffers are passed directly.
    if(versionSdk >= 9) {
      useVbo = true;
    }
  }
  
  /**
   * Prepare the graphics settings for OpenGL.
   */
  private void initGLState()
  {
    // Set the background clear color to black.
    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
    
    // The target for clearing depth and the overall depth value.
    GLES20.glClearDepthf(1.0f);
    
    // Normal alpha blending is the default. The plankton and ray passes switch to additive
    // blending and restore this.
    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    GLES20.glEnable(GLES20.GL_BLEND);
    
    // Enable depth testing.
    GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    
    // Enable the correct depth calculations.
    GLES20.glDepthFunc(GLES20.GL_LEQUAL);
    
    // Create a new array for the shader set.
    shaderPrograms = new ShaderProgram[4];
    
    worldViewProjMatrix = new float[16];
    worldMatrix = new float[16];
    viewMatrix = new float[16];
    projectionMatrix = new float[16];
    viewInvMatrix = new float[16];
    normalMatrix = new float[16];
    prevViewMatrix = new float[16];
    modelMatrix = new float[16];
    lookAtMatrix = new float[16];

    
    // Initialize the matrices as identity matrices.
    Matrix.setIdentityM(worldViewProjMatrix, 0);
    Matrix.setIdentityM(worldMatrix, 0);
    Matrix.setIdentityM(viewMatrix, 0);
    Matrix.setIdentityM(projectionMatrix, 0);
    Matrix.setIdentityM(viewInvMatrix, 0);
    Matrix.setIdentityM(normalMatrix, 0);
    Matrix.setIdentityM(modelMatrix, 0);
    Matrix.setIdentityM(lookAtMatrix, 0);
    
    // Left unset here; updateJellyfish fills them before setJointUniforms reads them.
    joint0Matrix      = new float[16];
    joint1Matrix      = new float[16];
    joint2Matrix      = new float[16];
    joint3Matrix      = new float[16];
    joint0InvTranspose = new float[16];
    joint1InvTranspose = new float[16];
    joint2InvTranspose = new float[16];
    joint3InvTranspose = new float[16];
    
    // These copies override the field initialisers, so the scene flags come from the loaded
    // preferences.
    jellyfishEnabled = Debug.ZoaParam.showJellyfish;
    planktonEnabled = Debug.ZoaParam.showPlankton;
    rayEnabled = Debug.ZoaParam.showRays;
    showInPoints = Debug.ZoaParam.showInPoints;
  }
  
  /**
   * Load preferences into the shared parameters.
   */
  private void loadPreferences()
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    
    Debug.ZoaParam.showJellyfish = prefs.getBoolean("jellyfishCheckBox", true);
    Debug.ZoaParam.jellyfishCount = prefs.getInt("jellyfishNumber", 3);
    // The cast comes before the division, so the result is fractional. The defaults give 0.025 for
    // jellyfish speed, 0.03 for plankton speed and 0.05 for ray speed.
    Debug.ZoaParam.jellyfishSpeed = (float)prefs.getInt("jellyfishSpeed", 5) / 200;
    Debug.ZoaParam.shaderType = prefs.getInt("shaderTypeList", 1);
    Debug.ZoaParam.showInPoints = prefs.getBoolean("showInPointsCheckBox", false);
    Debug.ZoaParam.showPlankton = prefs.getBoolean("planktonCheckBox", false);
    Debug.ZoaParam.planktonCount = prefs.getInt("planktonNumber", 30);
    Debug.ZoaParam.planktonSpeed = (float)prefs.getInt("planktonSpeed", 3) / 100;
    Debug.ZoaParam.showRays= prefs.getBoolean("rayCheckBox", false);
    Debug.ZoaParam.rayCount = prefs.getInt("rayNumber", 20);
    Debug.ZoaParam.raySpeed = (float) prefs.getInt("raySpeed", 2) / 40;
  }
}
