/*
 * A plain View that fills the renderer and GL view roles while doing nothing. Every void method is
 * empty, every boolean method returns false and getCurSwitchMode returns 0. The pano position
 * getters return empty strings, and getSurface and getRender return null. Only getRenderHoler
 * returns a real object, the view itself. Callers can hold it wherever a DecoderRenderer,
 * IXmGlView or DecoderGlView is expected, but they must handle null from getSurface and getRender
 * and read false as the answer.
 */
package com.nordaren.core.view.decoderView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.nordaren.core.sysInterface.OnPtzPositionListener;

import decoder.DecoderControl;

public class XmNullGlView extends View implements DecoderRenderer, IXmGlView, DecoderGlView{
    /**
     * Both constructors only pass through to View; the second is the form used when the view is
     * inflated from XML with attributes.
     */
    public XmNullGlView(Context context) {
        super(context);
    }

    public XmNullGlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Returns false and changes no state.
     */
    public boolean SetCamZoomEnable(boolean action){
        return false;
    }
    public boolean setAngle(long autoFlag, long elevation){
        return false;
    }

    /**
     * Listener setters store nothing, so a registered listener is never called back by this view.
     */
    public void setOnPtzCtrlListener(OnPtzCtrlListener lis){

    }
    public void setOnPtzPlayListener(OnImagePlayListener ptzPlayListener) {

    }

    public void setOnPtzPositionListener(OnPtzPositionListener listener) {

    }
    public void setOnGlZoomChangeListener(OnGlZoomChangeListener zoomChangeListener){

    }
    public void setOnGLModelEnableListener(OnGlModelEnableListener modelEnableListener){

    }

    public void setOnGlRegionChangeListener(OnGlRegionChangeListener regionChangeListener){
        
    }

    /**
     * Mode queries answer as if nothing is enabled: false here and 0 from getCurSwitchMode.
     */
    public boolean setSwitchPerspect(boolean enable) {
        return false;
    }

    public int getCurSwitchMode() {
        return 0;
    }
    public void setOnGlLensRotateChangeListener(OnGlLensRotateChangeListener lensRotateChangeListener){

    }
    public void setCameraId(int mode){

    }
    public void setPTZCtrlEnable(boolean isCtrl){

    }
    public void setDeviceType(int type){

    }
    public void showBand(boolean showBand){

    }
    /**
     * Pan and tilt both come back as a non-null empty string.
     */
    public String getPanoPosiPan(){
        return "";
    }
    public String getPanoPosiTilt(){
        return "";
    }
    @Override
    public boolean setPtzGuardMark(String name, int pan, int tilt){
        return false;
    }
    @Override
    public boolean clearPtzGuardMark(){
        return false;
    }
    /**
     * All the JPEG playback variants return false and draw nothing, whatever the input.
     */
    @Override
    public boolean playJpg(byte[] imgData) {
        return false;
    }

    @Override
    public boolean playJpg(Bitmap bitmap) {
        return false;
    }

    
    @Override
    public boolean playMixPTZJpg(String imgPath) {
        return false;
    }

    public void setEncryption(boolean encryption) {
    }

    public void setDecodeWithFFmpeg(boolean enable) {
    }

    /**
     * beNV21 is ignored and nothing is allocated.
     */
    @Override
    public void rebuildTextureSurface(boolean beNV21) {
    }


    @Override
    public void setRenderEnable(boolean enable) {

    }


    /**
     * Unlike setRenderEnable, this variant returns a result, which here is always false.
     */
    @Override
    public boolean setStreamRenderEnable(boolean enable) {
        return false;
    }

    public void setPTZPanoEnable(boolean enable) {
    }

    @Override
    public void clearImg() {

    }

    /**
     * Both switchMode overloads return false and leave the mode as it is, in line with
     * getCurSwitchMode staying at 0.
     */
    @Override
    public boolean switchMode(int mode){
        return false;
    }
    @Override
    public boolean switchMode(){
        return false;
    }
    @Override
    public boolean isAction(){
        return false;
    };
    @Override
    public void aLittleTouchMove(){

    };
    @Override
    public boolean axisHorOffset(int panAngle){
        return false;
    };

    /**
     * No surface exists, so every type yields null, and callers must check for it.
     */
    @Override
    public SurfaceWrapper getSurface(int type) {
        return null;
    }

    @Override
    public boolean switchTexType(int texType, int deviceType) {
        return false;
    }

    /**
     * Returns this view, which is also a DecoderGlView, so the holder's calls land on the same
     * no-op methods.
     */
    @Override
    public DecoderGlView getRenderHoler() {
        return this;
    }

    @Override
    public void transExpand() {
    }

    /**
     * Returns null rather than this, even though the class is a DecoderRenderer, so code that
     * reaches the renderer through getRender must handle null.
     */
    @Override
    public DecoderRenderer getRender() {
        return null;
    }

    @Override
    public void initRenderBeforePlay() {
    }

    /**
     * The decoder is not kept, so nothing is rendered through it.
     */
    @Override
    public void setDecoder(DecoderControl decoder) {
    }

    /**
     * The delegate is dropped, so neither it nor the onDestory, onPause and onResume methods below
     * trigger any callback.
     */
    @Override
    public void setLifeDelegate(LifeDelegate lifeDelegate, Object params) {
    }

    @Override
    public void onDestory() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * YUV frame notifications are ignored.
     */
    @Override
    public void onYUVFrameAvailable() {
    }

    @Override
    public void clearTimeDraw() {
    }

    @Override
    public boolean gotoGlRegion(int controlType,int movePose) {
        return false;
    }

    @Override
    public boolean playJpg(String path) {
        return false;
    }

    /**
     * The time offset setters accept any name and return false.
     */
    @Override
    public boolean setTimeOffinchX(String name) {
        return false;
    }

    @Override
    public boolean setTimeOffinchY(String name) {
        return false;
    }

}
