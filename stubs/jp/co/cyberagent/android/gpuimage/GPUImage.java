// Stand-in for cyberagent GPUImage's OpenGL renderer: the live camera preview is not drawn, and
// getBitmapWithFilterApplied renders the filter on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GPUImage {

    private GLSurfaceView glSurfaceView;
    private GPUImageFilter filter = new GPUImageFilter();
    private Bitmap image;

    public GPUImage(Context context) {
    }

    /** Gives the view a renderer that draws nothing, so the view's own calls work. */
    public void setGLSurfaceView(GLSurfaceView view) {
        glSurfaceView = view;
        view.setEGLContextClientVersion(2);
        view.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });
    }

    /** Starts the camera's preview; its frames are not drawn. */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal,
            boolean flipVertical) {
        camera.startPreview();
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void requestRender() {
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    /** Returns the image from setImage with the filter applied, as a new bitmap. */
    public Bitmap getBitmapWithFilterApplied() {
        return getBitmapWithFilterApplied(image);
    }

    /** Returns the bitmap with the filter applied, as a new ARGB_8888 bitmap; a null filter passes it through. */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return (filter != null ? filter : new GPUImageFilter()).apply(bitmap);
    }
}
