/*
 * Runs all EGL and GL work for drawing an external OES texture, shared from another EGL context,
 * as a full-view quad into a window surface, on one HandlerThread. Every public call only posts a
 * block to that thread's Handler, so blocks run one at a time in the order they were posted.
 * setEglContext must be posted before draw gives any output: until it runs, and again after
 * releaseEgl, eglSurface is EGL_NO_SURFACE and draw returns without drawing. release queues the
 * teardown behind any pending draws and then ends the thread.
 */
package jp.oblevik.mediacodecrecordsample

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.view.Surface

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Draws a texture of a shared EGL context into the encoder's input surface, on its own thread.
 */
class RenderHandler private constructor(private val thread: HandlerThread) {

    private val LogTag = this::class.java.simpleName
    /**
     * Bound to the looper of the thread passed in, so each posted block runs on that thread; the
     * EGL context is made current there and nowhere else.
     */
    private val handler = Handler(thread.looper)

    /**
     * These handles and the two GL names below are read and written only inside posted blocks, so
     * they need no locking; the NO_* values mean "not set up".
     */
    private var eglDisplay: EGLDisplay = EGL14.EGL_NO_DISPLAY
    private var eglContext: EGLContext = EGL14.EGL_NO_CONTEXT
    private var eglSurface: EGLSurface = EGL14.EGL_NO_SURFACE
    /**
     * Texture name from the shared context; it is valid here only because the context made in
     * setEglContext shares objects with that context.
     */
    private var texId = 0
    /**
     * Zero means no program, and releaseEgl deletes only a non-zero one.
     */
    private var program = 0

    // Full-view quad as a triangle strip: x, y and then s, t for each corner
    private val vertices: FloatBuffer = floatBuffer(floatArrayOf(1f, 1f, -1f, 1f, 1f, -1f, -1f, -1f))
    /**
     * One s, t pair for each x, y corner in vertices, in the same order: (1,1) maps to (1,1) and
     * (-1,-1) to (0,0). The order top-right, top-left, bottom-right, bottom-left lets a
     * four-vertex triangle strip cover the square as two triangles.
     */
    private val texCoords: FloatBuffer = floatBuffer(floatArrayOf(1f, 1f, 0f, 1f, 1f, 0f, 0f, 0f))

    /**
     * Makes an EGL context shared with shared_context that renders into surface.
     */
    @Throws(Throwable::class)
    fun setEglContext(shared_context: EGLContext, tex_id: Int, surface: Surface?, isRecordable: Boolean) {
        // The setup runs later on the render thread, so this method returns before any EGL object
        // exists.
        handler.post {
            // Tears down any previous display, context and surface before replacing them; on the
            // first call it returns at once because eglDisplay is still EGL_NO_DISPLAY.
            releaseEgl()
            texId = tex_id
            eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
            // eglInitialize writes the major version into index 0 and the minor into index 1.
            val version = IntArray(2)
            EGL14.eglInitialize(eglDisplay, version, 0, version, 1)
            // Key/value pairs ended by EGL_NONE. When isRecordable is false the recordable key
            // becomes EGL_NONE, which ends the list there, so the trailing 1 and EGL_NONE are
            // never read.
            val attribs = intArrayOf(
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                if (isRecordable) EGL_RECORDABLE_ANDROID else EGL14.EGL_NONE, 1, EGL14.EGL_NONE
            )
            val configs = arrayOfNulls<EGLConfig>(1)
            // Asks for at most one matching config and uses configs[0]; the match count written
            // into the throwaway IntArray is not read.
            EGL14.eglChooseConfig(eglDisplay, attribs, 0, configs, 0, 1, IntArray(1), 0)
            // Passing shared_context is what lets this context sample the texture named by tex_id.
            eglContext = EGL14.eglCreateContext(
                eglDisplay, configs[0], shared_context,
                intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0
            )
            eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surface, intArrayOf(EGL14.EGL_NONE), 0)
            // Binds the new context on this thread so that createProgram's GL calls create the
            // program in it.
            EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)
            program = createProgram()
            Log.d(LogTag, "setEglContext program $program")
        }
    }

    /**
     * Draws the texture once with the given texture and model-view-projection matrices.
     */
    fun draw(tex_matrix: FloatArray, mvp_matrix: FloatArray) {
        // Copies are taken on the caller's thread, so the caller can reuse or change its arrays
        // before the posted draw runs.
        val texMatrix = tex_matrix.copyOf()
        val mvpMatrix = mvp_matrix.copyOf()
        handler.post {
            // Skips frames posted before setEglContext has run or after releaseEgl has reset the
            // surface.
            if (eglSurface == EGL14.EGL_NO_SURFACE) return@post
            EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)
            GLES20.glUseProgram(program)
            // Uniform and attribute locations are looked up by the names used in the shader
            // sources, on each draw.
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0)
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvpMatrix, 0)
            val position = GLES20.glGetAttribLocation(program, "aPosition")
            val textureCoord = GLES20.glGetAttribLocation(program, "aTextureCoord")
            // Two floats per vertex with a stride of 8 bytes (2 × 4), which reads the buffers as
            // tightly packed pairs.
            GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, vertices)
            GLES20.glVertexAttribPointer(textureCoord, 2, GLES20.GL_FLOAT, false, 8, texCoords)
            GLES20.glEnableVertexAttribArray(position)
            GLES20.glEnableVertexAttribArray(textureCoord)
            // The sampler uniform sTexture is never set, so it keeps GL's default value 0 and
            // reads texture unit 0, the unit bound here.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texId)
            // Four vertices as a triangle strip give the two triangles of the quad.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0)
            // Hands the drawn frame to the Surface's consumer.
            EGL14.eglSwapBuffers(eglDisplay, eglSurface)
        }
    }

    /**
     * Frees the EGL objects and ends the thread after the draws already posted.
     */
    fun release() {
        // The teardown goes to the back of the queue, so draws posted before release still run on
        // a live context first.
        handler.post { releaseEgl() }
        // quitSafely lets the messages already queued, including the teardown, run before the
        // looper stops; blocks posted after this point are not run.
        thread.quitSafely()
    }

    /**
     * Only called on the render thread, from setEglContext or the block posted by release.
     */
    private fun releaseEgl() {
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) return
        // The program is deleted while the context is still current.
        if (program != 0) GLES20.glDeleteProgram(program)
        program = 0
        // The context is unbound from this thread before the surface and context are destroyed.
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        EGL14.eglDestroySurface(eglDisplay, eglSurface)
        EGL14.eglDestroyContext(eglDisplay, eglContext)
        EGL14.eglTerminate(eglDisplay)
        // Resetting the handles makes later draw calls skip and a second releaseEgl return early.
        eglSurface = EGL14.EGL_NO_SURFACE
        eglContext = EGL14.EGL_NO_CONTEXT
        eglDisplay = EGL14.EGL_NO_DISPLAY
    }

    /**
     * Compiles both shaders, attaches them and links; the returned name is used by draw only while
     * this context is current.
     */
    private fun createProgram(): Int {
        val newProgram = GLES20.glCreateProgram()
        GLES20.glAttachShader(newProgram, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER))
        GLES20.glAttachShader(newProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER))
        GLES20.glLinkProgram(newProgram)
        return newProgram
    }

    private fun loadShader(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        return shader
    }

    companion object {
        private const val EGL_RECORDABLE_ANDROID = 0x3142

        /**
         * Moves each corner by uMVPMatrix and passes the texture coordinates, transformed by
         * uTexMatrix, on as xy.
         */
        private const val VERTEX_SHADER = "uniform mat4 uMVPMatrix;\n" +
                "uniform mat4 uTexMatrix;\n" +
                "attribute highp vec4 aPosition;\n" +
                "attribute highp vec4 aTextureCoord;\n" +
                "varying highp vec2 vTextureCoord;\n" +
                "void main() {\n" +
                "    gl_Position = uMVPMatrix * aPosition;\n" +
                "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
                "}\n"

        /**
         * Samples the external texture; the extension line comes first because samplerExternalOES
         * needs it.
         */
        private const val FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "uniform samplerExternalOES sTexture;\n" +
                "varying highp vec2 vTextureCoord;\n" +
                "void main() {\n" +
                "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                "}\n"

        /**
         * GL reads these buffers outside the Java heap, so they are direct and in native byte
         * order, at 4 bytes per float: 8 floats take 32 bytes. flip sets the position back to 0
         * and the limit to 8, so GL reads from the first value.
         */
        private fun floatBuffer(values: FloatArray): FloatBuffer =
            ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
                put(values)
                flip()
            }

        /**
         * Starts a render thread with the given name.
         */
        fun createHandler(name: String): RenderHandler {
            // The thread is started before the constructor runs because HandlerThread.getLooper
            // returns null for a thread that has not started.
            val thread = HandlerThread(name)
            thread.start()
            return RenderHandler(thread)
        }
    }
}
