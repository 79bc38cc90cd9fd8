/*
 * Process-wide flags that log each pipeline milestone (frame input, decode, draw, coder build) to
 * the SDK config log only the first time it happens. resetStates re-arms all of them. GlRenderer
 * calls markDrawSuccess after every successful draw, so only the first draw after a reset produces
 * a line.
 */
package com.nordaren.core.view.decoderView;

import com.nordaren.core.sys.XmSysManager;

public class StateLogger {
    public static boolean inputFrameLogged = false;
    public static boolean decodeLogged = false;
    public static boolean drawLogged = false;
    public static boolean coderBuildLogged = false;
    public static boolean reservedFlag = false;

    /**
     * Re-arms every flag, including reservedFlag, which no mark method here sets, and logs that a
     * reset happened.
     */
    public static void resetStates(){
        inputFrameLogged = false;
        decodeLogged = false;
        drawLogged = false;
        coderBuildLogged = false;
        reservedFlag = false;
        XmSysManager.getInterfaceInstance().getConfig().log("XmStaticStateCheck######### reset ############");
    }

    /**
     * Each mark method follows the same pattern: the flag is set before logging, so repeated calls
     * return without logging.
     */
    public static void markInputFrame(){
        if(!inputFrameLogged){
            inputFrameLogged = true;

            XmSysManager.getInterfaceInstance().getConfig()
                    .log("XmStaticStateCheck######### isInputedFrame ############");
        }
    }

    public static void markDecodeSuccess(){
        if(!decodeLogged){
            decodeLogged = true;
            XmSysManager.getInterfaceInstance().getConfig()
                    .log("XmStaticStateCheck######### isDecodeSuc ############");
        }
    }

    public static void markDrawSuccess(){
        if(!drawLogged){
            drawLogged = true;
            XmSysManager.getInterfaceInstance().getConfig()
                    .log("XmStaticStateCheck######### isDrawSuc ############");
        }
    }

    public static void markCoderBuilt(){
        if(!coderBuildLogged){
            coderBuildLogged = true;

            XmSysManager.getInterfaceInstance().getConfig()
                    .log("XmStaticStateCheck######### isCoderBuildSuc ############");
        }
    }
}
