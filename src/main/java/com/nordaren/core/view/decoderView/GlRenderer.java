/*
 * Renders decoded video and still images onto a GLSurfaceView by handing the drawing to a native
 * renderer. It keeps two SurfaceTexture-backed surfaces, at keys 1 and 2, that decoders write
 * into. Caller threads do not touch GL state directly: they queue RenderTask actions on taskQueue
 * or post Runnables with queueEvent, and onDrawFrame drains the queue before drawing.
 * onSurfaceCreated must run before getSurface returns anything, because it builds the surfaces and
 * clears surfaceDestroyed. rebuildTextureSurface and onDrawFrame hand off through frameLock, so a
 * caller can wait up to 200 ms for a rebuild. A frame arriving on the active surface switches the
 * native draw mode to 0 and marks that surface ready, which lets drawing in mode 0 proceed.
 */
package com.nordaren.core.view.decoderView;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.Surface;

import app.calviza.util.log.LogUtil;

import com.xm.logger_lib.LogAction;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.utils.ResourceUtils;

import decoder.DecoderControl;
import config.SdkLogger;
import logging.Logger2;
import report.KeyValue;
import report.LogReporter;
import app.timer.CountTimer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlRenderer implements GLSurfaceView.Renderer, DecoderRenderer {
    public GLSurfaceView glView;
    public XmGLNative nativeRenderer;
    /**
     * Per-surface record. ready starts false and is set only by FrameAvailableHandler when a frame
     * arrives on the active surface; resetSurfaces and rebuildSurfaces clear it again.
     */
    public static class SurfaceInfo {
        public SurfaceInfo(int textureId, SurfaceTexture surfaceTexture, Surface surface) {
            this.textureId = textureId;
            this.surfaceTexture = surfaceTexture;
            this.surfaceWrapper = new SurfaceWrapper(surface);
            this.ready = false;
        }
        public int textureId;
        public SurfaceTexture surfaceTexture;
        public SurfaceWrapper surfaceWrapper;
        public boolean ready;
    }
    /**
     * Keyed by surface index. initSurfaces fills only keys 1 and 2, and onSurfaceCreated clears
     * the map first, so a recreated GL context never keeps old entries.
     */
    public SparseArray<SurfaceInfo> surfaces = new SparseArray<>();

   public SdkLogger logger = XmSysManager.getInterfaceInstance().getConfig();

    /**
     * The SurfaceTexture callback hops onto the GL thread through queueEvent. streamRenderEnabled
     * is checked again there because it may have been switched off between posting and running.
     * Only a frame from the texture of activeSurfaceId counts. Such a frame makes that index
     * current, stops the recover timer (the switch it would force has now happened), selects draw
     * mode 0 and marks the surface ready.
     */
    public class FrameAvailableHandler implements SurfaceTexture.OnFrameAvailableListener{
        @Override
        public void onFrameAvailable(final SurfaceTexture surfaceTexture) {
            if(streamRenderEnabled) {
                glView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (streamRenderEnabled) {
                            SurfaceInfo surfaceInfo = surfaces.get(activeSurfaceId);
                            if (surfaceInfo != null && surfaceInfo.surfaceTexture == surfaceTexture) {
                                currentIndex = activeSurfaceId;
                                recoverTimer.stop();
                                nativeRenderer.setDrawMode(0);
                                nativeRenderer.rebuildYUVTextureId();
                                surfaceInfo.ready = true;
                            }
                        }
                    }
                });
            }
        }
    }
    public FrameAvailableHandler frameListener = new FrameAvailableHandler();
    /**
     * surfaceDestroyed starts true, so getSurface returns null and onDrawFrame only clears to
     * black until onSurfaceCreated has built the surfaces.
     */
    public boolean surfaceDirty = true;
    public boolean surfaceDestroyed = true;

    public Context context;
    public boolean rebuildPending = false;
    public RenderListener renderListener = null;

    public boolean renderEnabled = true;
    public boolean encrypted = false;
    public boolean errorLogged = false;

    /**
     * Filled from caller threads and drained at the start of each onDrawFrame. onDrawFrame is the
     * only place the queued actions run.
     */
    public BlockingQueue<RenderTask> taskQueue = new LinkedBlockingDeque<>();

    public GlRenderer(Context context, GLSurfaceView view){
        super();
        this.glView = view;
        this.context = context;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = activityManager.getDeviceConfigurationInfo();
        // The device-reported GLES version falls back to 2.0 if it cannot be parsed. Together with
        // the gl3 switch from XmSysManager, it configures the native renderer before any GL
        // context exists.
        float version = 2.0f;
        try {
            version = Float.valueOf(info.getGlEsVersion());
            XmSysManager.getInterfaceInstance().getConfig().log("==opengl version fromAc:"+info.getGlEsVersion());
        }catch (Exception e){
            e.printStackTrace();
        }

        boolean gl3 = XmSysManager.getInstance().isGl3Enabled() ;
        nativeRenderer = new XmGLNative(version, gl3);
    }

    public void setRenderListener(RenderListener renderListener){
        this.renderListener = renderListener;
    }

    @Override
    public void clearTimeDraw() {
        nativeRenderer.setTimeboardDrawable(false);
    }

    public interface RenderListener{
        void onFrameRendered();
        void onRebuild();
    }

    /**
     * 重建显示纹理。
     */
    @Override
    public void rebuildTextureSurface(boolean sync) {
        // surface重建操作在渲染线程中执行
        rebuildPending = true;
        // rebuildPending is set before the redraw request, so the next onDrawFrame sees it and
        // calls rebuildSurfaces under frameLock.
        LogUtil.i("[XmRender]===rebuildYUVTextureId===1");
        nativeRenderer.rebuildYUVTextureId();
        glView.postInvalidate();

        // 需要同步等待操作完成
        if(sync) {
            // 使用锁+wait()方式等待渲染线程完成重建，最多等待200毫秒

            synchronized (frameLock) {
                // Rechecked under the lock so a rebuild that has already finished does not cost
                // the full wait. The wait ends on notifyAll from onDrawFrame or after 200 ms. A
                // timeout still falls through to the success log; only an interrupt returns early.
                if (rebuildPending) {
                    try {
                        frameLock.wait(200);
                    }catch (InterruptedException rte){
                        rte.printStackTrace();
                        Logger2.debug("RenderLife", "==rebuildTextureSurface out of time===");
                        return;
                    }catch (Exception ee){
                    }
                }
            }
        }
        Logger2.debug("RenderLife", "==rebuildTextureSurface suc===");
    }

    /**
     * Synchronized like onSurfaceCreated, so a caller cannot read the map while it is cleared and
     * refilled. Returns null before the GL surface exists and for any index other than 1 or 2.
     * rebuildSurfaces replaces the wrapper, so the caller must fetch it again after a rebuild.
     */
    @Override
    public synchronized SurfaceWrapper getSurface(int index){
        if(surfaceDestroyed){
            return null;
        }

        SurfaceInfo info = surfaces.get(index);
        if(info == null) {
            return null;
        }

        Logger2.debug("SurfaceLife", "----getSurface--- "+index);

        return info.surfaceWrapper;
    }

    /**
     * Runs on the GL thread for every new context. The native side is set up first, then
     * initSurfaces builds the surfaces and reloads images. The flags are cleared only at the end.
     */
    @Override
    public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
        XmSysManager.getInterfaceInstance().getConfig().log("==opengl version:"+ GLES20.glGetString(GLES20.GL_VERSION));
        surfaces.clear();
        nativeRenderer.onSurfaceCreate(getGlVersion());

        initSurfaces();

        GlTextureUtil.checkError("onSurfaceCreated");

        surfaceDestroyed = false;
        surfaceDirty = false;
    }

    @Override
    public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
        Logger2.debug("RenderLife", "---onSurfaceChanged---");
        nativeRenderer.onSurfaceChange(width, height);
    }

    public void setDrawListener(DrawListener drawListener){
        this.drawListener = drawListener;
    }

    /**
     * Static, so it is shared by every GlRenderer instance; a notifyAll from any instance wakes
     * every waiter.
     */
    public static final Object frameLock = new Object();
    /**
     * timeBitmap is uploaded only while bitmapLock is held; timeDirty asks the next onDrawFrame to
     * upload it again.
     */
    public boolean timeDirty;
    public Bitmap timeBitmap;
    public final Object bitmapLock = new Object();
    /**
     * onDrawFrame updates the texture of the surface at currentIndex. activeSurfaceId is the
     * surface to move to; the move happens when that surface delivers a frame or when the recover
     * timer fires.
     */
    public int currentIndex = 0;
    public int activeSurfaceId;

    public DrawListener drawListener;
    public DecoderControl decoder;

    /**
     * Sources for the 2D texture. Each playJpg variant leaves exactly one of path, bytes or bitmap
     * set, and imagePending makes onDrawFrame upload it once. initSurfaces uploads the stored
     * source again for a new context.
     */
    public String jpgPath = null;
    public byte[] jpgBytes = null;
    public Bitmap jpgBitmap = null;
    public boolean clearPending = false;
    public boolean imagePending = false;
    public boolean panoPending = false;
    public boolean reservedFlag = false;
    public String panoPath = "";

    public interface DrawListener{
        void onFrameDrawn();
    }

    // 检测定时器
    public CountTimer recoverTimer = new CountTimer(false, "RenderRecoverTimer") {
        @Override
        public void onTick() {
            Thread.currentThread().setName("XmRender RecoverTimer");

            try {
                RenderTask task = new ActionTask(new RenderTask.TaskAction() {
                    @Override
                    public void perform() {
                        if(isValidIndex(activeSurfaceId)) {
                            currentIndex = activeSurfaceId;
                        }
                    }
                });

                taskQueue.put(task);
                task.commit();
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    public boolean decodeWithFFmpeg = false;
    @Override
    public void setDecodeWithFFmpeg(boolean enabled){
        if(enabled){
            decodeWithFFmpeg = true;
        }
    }

    @Override
    public void setDecoder(DecoderControl decoder) {
        this.decoder = decoder;
    }

    @Override
    public void setEncryption(boolean encrypted) {
        this.encrypted = encrypted;
    }

    @Override
    public void setRenderEnable(boolean enabled) {
        this.renderEnabled = enabled;
    }

    @Override
    public void onYUVFrameAvailable(){
        if(decodeWithFFmpeg) {
            // 在渲染线程中切换绘制模式
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if(decodeWithFFmpeg) {
                        nativeRenderer.setDrawMode(2);
                        decodeWithFFmpeg = false;
                    }
                }
            });
        }
    }

    public boolean streamRenderEnabled = true;
    @Override
    public boolean setStreamRenderEnable(boolean enable){
        streamRenderEnabled = enable;
        return true;
    }

    @Override
    public boolean switchTexType(final int from, final int to){

        try {
            RenderTask task = new ActionTask(new RenderTask.TaskAction() {
                @Override
                public void perform() {
                    boolean refresh = false;
                    if(isValidIndex(from)) {
                        currentIndex = from;
                        refresh = true;
                    }

                    if(isValidIndex(to)) {
                        activeSurfaceId = to;
                        refresh = true;
                    }

                    if(refresh) {
                        recoverTimer.stop();
                        recoverTimer.start(2000, false);
                    }
                }
            });

            taskQueue.put(task);
            task.commit();

        }
        catch(Exception e){
        }
        return true;
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        // 处理任务队列
        try {
            // peek followed by take cannot block, because no other code shown takes from the
            // queue. An exception from a task ends the draining, and the remaining tasks wait for
            // the next frame.
            while (taskQueue.peek() != null) {
                RenderTask task = taskQueue.take();
                task.execute();
            }
        } catch (Exception e) {
        }

        nativeRenderer.onBeforeDrawFrame();
        // Called on every frame, not only after a rebuild.
        if(renderListener != null){
            renderListener.onRebuild();
        }

        // Render background
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        if(surfaceDestroyed || encrypted){
            // 返回黑色背景
            return;
        }

        // Holding frameLock here means the check and wait in rebuildTextureSurface cannot miss the
        // notifyAll. The frame then ends with only the black clear on screen.
        synchronized (frameLock) {
            if (rebuildPending) {
                rebuildPending = false;

                rebuildSurfaces();

                frameLock.notifyAll();

                if(!renderEnabled){
                    frameLock.notifyAll();
                }
                return;
            }
        }

        if(!renderEnabled){
            // 返回黑色背景
            return;
        }

        // Latches the newest frame from the current surface into its external texture; any failure
        // is ignored and drawing continues.
        SurfaceInfo info = surfaces.get(currentIndex);
        if(info != null && info.surfaceTexture != null) {
            try {
                info.surfaceTexture.updateTexImage();
            } catch (Exception e) {
            }
        }

        // In draw mode 0 the frame is skipped, leaving black, until surface 1 or 2 has received a
        // frame.
        if(nativeRenderer.getDrawMode() == 0){
            info = surfaces.get(1);
            SurfaceInfo info2 = surfaces.get(2);
            if(info ==null || info2 == null || (!info.ready && !info2.ready)){
                return;
            }
        }

        // timeBitmap is rechecked under bitmapLock because another thread may set it to null
        // between the two checks.
        if(timeDirty && timeBitmap != null){
            timeDirty = false;

            synchronized (bitmapLock){
                if(timeBitmap != null) {
                    GlTextureUtil.uploadBitmap(nativeRenderer.getTimeTextureId(), timeBitmap);
                }
            }
        }


        if(panoPending && panoPath != null){
            panoPending = false;
            GlTextureUtil.loadImageFile(context, nativeRenderer.getPanoTextureId(), panoPath);
        }

        // Only the first matching branch uploads, because it clears imagePending.
        if(imagePending && jpgPath != null){
            imagePending = false;
            GlTextureUtil.loadImageFile(context, nativeRenderer.get2DTextureId(), jpgPath);
        }

        if(imagePending && jpgBytes != null){
            imagePending = false;
            GlTextureUtil.loadImageBytes(context, nativeRenderer.get2DTextureId(), jpgBytes);
        }

        if(imagePending && jpgBitmap != null){
            imagePending = false;
            GlTextureUtil.uploadBitmap(nativeRenderer.get2DTextureId(), jpgBitmap);
        }

        // Handled after the uploads. When clearJpg is queued after playJpg before the same frame,
        // the image is uploaded and then wiped, and its source is forgotten.
        if(clearPending){
            clearPending = false;
            GlTextureUtil.clearTexture(nativeRenderer.get2DTextureId());
            jpgPath = null;
            jpgBytes = null;
            jpgBitmap = null;
        }

        // Draw Frame
        final int errorCode = nativeRenderer.onDrawFrame(getGlVersion());
        // A non-negative code counts as success. It reports to LogReporter and both listeners on
        // every frame, while StateLogger logs only the first success. A negative code reaches the
        // SDK log once per renderer through errorLogged, but reaches the debug log every time.
        if (errorCode >= 0) {
            LogReporter.report(LogAction.Playback, new KeyValue("drawsuc", ""));
            LogReporter.report(LogAction.Realplay, new KeyValue("drawsuc", ""));

            StateLogger.markDrawSuccess();

            if(drawListener != null){
                drawListener.onFrameDrawn();
            }

            if(renderListener != null){
                renderListener.onFrameRendered();
            }

        } else {
           if(!errorLogged) {
               errorLogged = true;
               XmSysManager.getInterfaceInstance().getConfig().log("===onDrawframe Error:" + errorCode);
           }
            Logger2.debug("onDrawFRame", "---onDrawFrame err----- "+errorCode);
        }
    }

    /**
     * On OpenGL ES, GL_VERSION reads "OpenGL ES <major>.<minor> ...", so the third space-separated
     * token is the version; "OpenGL ES 3.1 build" gives 3.1. Any failure, such as a null string,
     * gives 2.0.
     */
    public final float getGlVersion(){
        String versionStr = GLES20.glGetString(GLES20.GL_VERSION);
        try{
            String[] arr = versionStr.split(" ");
            if(arr != null && arr.length >= 3) {
                return Float.valueOf(arr[2]);
            }
        }
        catch (Exception e){
            //  不处理
        }

        return 2.0f;
    }

    /**
     * Replaces the SurfaceTexture and Surface of slots 1 and 2 but keeps their texture ids. Each
     * old wrapper fires its release listener and is marked ready before it is dropped. Each slot
     * goes back to not ready, so draw mode 0 waits for a frame from the new texture.
     */
    public void rebuildSurfaces(){
        XmSysManager.getInterfaceInstance().getConfig().log("###realRebuildTextureSurface");

        SurfaceInfo info = surfaces.get(1);
        if(info != null) {
            info.surfaceTexture.release();
            info.surfaceWrapper.fireRelease();

            info.surfaceWrapper.setReady(true);
            info.ready = false;

            info.surfaceTexture = new ExternalTexture(info.textureId);
            info.surfaceTexture.setOnFrameAvailableListener(frameListener);
            info.surfaceWrapper = new SurfaceWrapper(new Surface(info.surfaceTexture));
        }

        info = surfaces.get(2);
        if(info != null) {
            info.surfaceTexture.release();
            info.surfaceWrapper.fireRelease();

            info.surfaceWrapper.setReady(true);
            info.ready = false;

            info.surfaceTexture = new ExternalTexture(info.textureId);
            info.surfaceTexture.setOnFrameAvailableListener(frameListener);
            info.surfaceWrapper = new SurfaceWrapper(new Surface(info.surfaceTexture));
        }
    }

    /**
     * Runs on the GL thread inside onSurfaceCreated, after the native textures exist. Both slots
     * are built on the same stream texture id. Afterwards every image the renderer already holds
     * (border frame, time bitmap, panorama, 2D image) is uploaded again into the new context's
     * textures.
     */
    public final void initSurfaces(){
        int textureId = this.nativeRenderer.getStreamTextureId(false);
        GlTextureUtil.checkError("gen texture id");

        SurfaceTexture surfaceTexture = new ExternalTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(frameListener);
        surfaces.put(1, new SurfaceInfo(textureId, surfaceTexture, new Surface(surfaceTexture)));

        Logger2.debug("RenderLife", "---initSurfaceInfoFromNative---2");

        surfaceTexture = new ExternalTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(frameListener);
        surfaces.put(2, new SurfaceInfo(textureId, surfaceTexture, new Surface(surfaceTexture)));


        // load border frame
        int textureId2 = nativeRenderer.getBorderTextureId();
        int resourceId = ResourceUtils.getDrawableId(this.context, "xm_frame");
        // The drawable counts as found only when its id is non-negative.
        if(resourceId >= 0){
            GlTextureUtil.loadDrawableTexture(this.context, textureId2, resourceId);
        }

        if(panoPath != null){
            GlTextureUtil.loadImageFile(context, nativeRenderer.getPanoTextureId(), panoPath);
        }

        // 重载
        if(timeBitmap != null){
            synchronized (bitmapLock){
                if(timeBitmap != null) {
                    GlTextureUtil.uploadBitmap(nativeRenderer.getTimeTextureId(), timeBitmap);
                }
            }
        }

        // more 2d image
        if(panoPath != null){
            GlTextureUtil.loadImageFile(context, nativeRenderer.getPanoTextureId(), panoPath);
        }

        if(jpgPath != null){
            GlTextureUtil.loadImageFile(context, nativeRenderer.get2DTextureId(), jpgPath);
        }

        if(jpgBytes != null){
            GlTextureUtil.loadImageBytes(context, nativeRenderer.get2DTextureId(), jpgBytes);
        }

        if(jpgBitmap != null){
            GlTextureUtil.uploadBitmap(nativeRenderer.get2DTextureId(), jpgBitmap);
        }
    }

    /**
     * surfaceDestroyed is set first, so onDrawFrame and getSurface bail out from then on. After
     * that the native renderer is torn down and the surfaces are released with listener
     * notification.
     */
    public void destroySurfaces(){
        surfaceDestroyed = true;

        this.nativeRenderer.onSurfaceDestory();
        nativeRenderer.nativeDestroy();
        releaseSurfaces(true);
        recoverTimer.stop();
    }

    /**
     * Marks every slot not ready and releases its SurfaceTexture, but keeps the map entries.
     * resumeSurfaces then has the GL thread rebuild them and waits up to 200 ms.
     */
    public void resetSurfaces(){
        surfaceDirty = true;
        for(int i=0; i<surfaces.size(); ++i){
            int key = surfaces.keyAt(i);
            SurfaceInfo info = surfaces.get(key);
            if(info != null) {
                info.ready = false;
            }
        }

        releaseSurfaces(true);
    }

    public void resumeSurfaces(){surfaceDirty = false; rebuildTextureSurface(true);}

    /**
     * Accepts 0 to 5, while only 1 and 2 are created here. For another valid index, onDrawFrame
     * finds no surface and skips the texture update.
     */
    public final boolean isValidIndex(int index){
        return index >=0 && index < 6;
    }

    /**
     * For each slot that has a texture: notifies the wrapper's listener, detaches the frame
     * listener so no more switches are posted, and releases the SurfaceTexture when recycleSurface
     * is true. Entries stay in the map.
     */
    public final void releaseSurfaces(boolean recycleSurface){
        for(int i=0; i<surfaces.size(); ++i){
            int key = surfaces.keyAt(i);
            SurfaceInfo info = surfaces.get(key);
            if(info != null && info.surfaceTexture != null) {

                info.surfaceWrapper.fireRelease();
                info.surfaceWrapper.setReady(true);

                info.surfaceTexture.setOnFrameAvailableListener(null);
                if(recycleSurface) {
                    info.surfaceTexture.release();
                }
            }
        }
    }

    public synchronized boolean isTimeValid(Time osdTime){
        return  true;
    }

    // 清除2D图片
    public boolean clearJpg(){
        // Setting the flag through the queue keeps it in order with playJpg calls; the texture is
        // cleared on a later frame.
        try {
            RenderTask task = new ActionTask(new RenderTask.TaskAction() {
                @Override
                public void perform() {
                    clearPending = true;
                }
            });

            taskQueue.put(task);
            task.commit();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        glView.postInvalidate();
        return true;
    }

    /**
     * Queues a switch to still-image display. It selects draw mode 1, makes this file the only 2D
     * source, stops the recover timer so it cannot switch back to the stream, and cancels a
     * pending clear. Returns true even if queuing throws.
     */
    @Override
    public boolean playJpg(final String path){
        try {
            RenderTask task = new ActionTask(new RenderTask.TaskAction() {
                @Override
                public void perform() {
                    jpgPath = path;
                    imagePending = true;
                    jpgBytes = null;
                    jpgBitmap = null;
                    recoverTimer.stop();
                    nativeRenderer.setDrawMode(1);
                    clearPending = false;
                }
            });

            taskQueue.put(task);
            task.commit();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        glView.postInvalidate();
        return true;
    }

    /**
     * Same as the path variant; the array is stored by reference and also reread by initSurfaces
     * for a new context.
     */
    @Override
    public boolean playJpg(final byte[] data){
        try {
            RenderTask task = new ActionTask(new RenderTask.TaskAction() {
                @Override
                public void perform() {
                    jpgBytes = data;
                    jpgPath = null;
                    jpgBitmap = null;
                    imagePending = true;
                    recoverTimer.stop();
                    nativeRenderer.setDrawMode(1);
                    clearPending = false;
                }
            });

            taskQueue.put(task);
            task.commit();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        glView.postInvalidate();
        return true;
    }

    /**
     * Same as the path variant; the bitmap is read again by initSurfaces for a new context, so it
     * is still used after this call.
     */
    @Override
    public boolean playJpg(final Bitmap bitmap){
        try {
            RenderTask task = new ActionTask(new RenderTask.TaskAction() {
                @Override
                public void perform() {
                    jpgPath = null;
                    imagePending = true;
                    jpgBytes = null;
                    jpgBitmap = bitmap;
                    recoverTimer.stop();
                    nativeRenderer.setDrawMode(1);
                    clearPending = false;
                }
            });

            taskQueue.put(task);
            task.commit();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        glView.postInvalidate();
        return true;
    }

    /**
     * Loads a panorama texture without changing the draw mode or the 2D image.
     */
    @Override
    public boolean playMixPTZJpg(final String path){
        try {
            RenderTask task = new ActionTask(new RenderTask.TaskAction() {
                @Override
                public void perform() {
                    panoPath = path;
                    panoPending = true;
                    recoverTimer.stop();
                }
            });

            taskQueue.put(task);
            task.commit();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        glView.postInvalidate();
        return true;
    }

}
