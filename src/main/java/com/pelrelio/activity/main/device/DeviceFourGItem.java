/*
 * List entry for one device that can also carry a preloading activation, a cloud result and two
 * spare 4G parameter sets, and checks whether the device's local and cloud 4G parameters agree.
 * is4GEnable reads the local parameters for the current account and the cloud copy for the
 * device's UUID, filling a missing side with fallbackParam or defaultParam, so those setters must
 * run before the call to have any effect. setPosition and setPreloadingActivation switch kind
 * between 0 and 1.
 */
package com.pelrelio.activity.main.device;

import android.content.Context;

import java.util.Objects;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.model.XmPreloadingActivation;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmCloudResult;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sys.XmSysManager;

import app.cloudstore.CloudStoreUtil;
import logging.Logger2;

public class DeviceFourGItem implements MultiItemEntity {

    /**
     * Reports -1 for an entry built with a null device and 0 otherwise.
     */
    @Override
    public int getItemType() {
        if(device==null)
            return -1;
        device.getDevInfo().getmUuid();
        return 0;
    }

    /**
     * Returns false when no account is signed in, or when both a local and a cloud parameter set
     * exist and their IMSI or CGSN differ, and true in every other case. device must be non-null,
     * as its info is read without a check. Example: no local set and fallbackParam null means the
     * comparison is skipped and the result is true.
     */
    public boolean is4GEnable(Context cx){
        XmAccount account=XmSysManager.getInstance().xmGetCurAccount();
        if(account==null) return false;
        XmDevice localDevice=device.getDevInfo();
        int cameraId = localDevice.getmCameraId();
        int mUserId=account.getmUserId();
        // Local parameters are looked up per camera id and per signed-in user id.
        Xm4GDeviceParam  localParam4G= XmSysManager.getInstance().xmGetInfoManager(cameraId).XmGet4gDeviceParamsLocal(mUserId);
        if(localParam4G==null){
            localParam4G=this.fallbackParam;
        }

        Xm4GDeviceParam cloudDevParam= CloudStoreUtil.get4GDeviceParam(cx,localDevice.getmUuid());
        // A null cloud result is replaced by defaultParam; if that is also null, nothing is
        // compared.
        cloudDevParam=(cloudDevParam==null?defaultParam:cloudDevParam);
        if(cloudDevParam!=null){
          if(localParam4G!=null){
              // Compares the cloud and local values null-safely, so a value missing on only one
              // side counts as a mismatch.
              if(!Objects.equals(cloudDevParam.getImsi(),localParam4G.getImsi())||
                      !Objects.equals(cloudDevParam.getCgsn(),localParam4G.getCgsn())){
                  Logger2.log("TAG","is4GEnable 3");
                  return false;
              }
          }
        }
        return true;
    }

    public final String logTag="PwLog";

    public MdXmDevice device ;

    public XmPreloadingActivation preloadingActivation;

    public XmCloudResult cloudResult;

    /**
     * Stands in for the local parameter set when the per-camera lookup returns null.
     */
    public Xm4GDeviceParam fallbackParam;

    /**
     * Stands in for the cloud parameter set when CloudStoreUtil returns null.
     */
    public Xm4GDeviceParam defaultParam;

    public int position = 0;

    public int cachedCameraId = -1;

    // 1 once a preloading activation is set, 0 otherwise
    public int kind=0;
    public int style =-1;

    public DeviceFourGItem(MdXmDevice device) {
        this.device = device;
    }

    public void setFallbackParam(Xm4GDeviceParam param4g){
        this.fallbackParam=param4g;
    }

    public void setPosition(int p) {
        this.kind = 0;
        position = p;
    }

    /**
     * a must be non-null, since its style is read at once; style stays -1 until this runs.
     */
    public void setPreloadingActivation(XmPreloadingActivation a) {
        this.kind =1;
        this.preloadingActivation = a;
        style = a.getStyle();
    }

    public void setDefaultParam(Xm4GDeviceParam defaultParam4G) {
        this.defaultParam=defaultParam4G;
    }

    public void setCloudResult(XmCloudResult result){
        this.cloudResult=result;
    }
}
