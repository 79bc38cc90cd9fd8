/*
 * Builds and caches one process-wide DeviceProfile from Build fields, RtbSdk getters, RtbAppUtil
 * and NetworkUtils. Boot mark, update mark and operator come from the object held in RtbSdk's
 * private static field customController. getCustomController reads that field by reflection, and
 * findDeclaredMethod looks up a no-argument method on the object's own class, which is then
 * invoked. Each reflective getter swallows every exception and falls back to an empty string or 0.
 * The first getDeviceInfo call fills the whole profile, and later calls only retry the device
 * identifier and the two marks while they are still empty.
 */
package com.renbezo.core;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import com.fo.compat.RtbSdk;
import com.fo.compat.core.utils.RtbAppUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class DeviceInfoProvider {
   /**
    * Null until the first getDeviceInfo call and public, so other code can read or replace it
    * directly.
    */
   public static DeviceProfile deviceInfo;

   /**
    * 获取自定义控制器实例。
    *
    * @return 自定义控制器对象。
    * @throws IllegalAccessException 如果访问被拒绝。
    * @throws NoSuchFieldException   如果字段不存在。
    */
   private static Object getCustomController() throws IllegalAccessException, NoSuchFieldException {
      // getDeclaredField sees only fields declared on RtbSdk itself, not inherited ones, and a
      // missing field throws NoSuchFieldException to the caller.
      Field field = RtbSdk.class.getDeclaredField("customController");
      field.setAccessible(true);
      // The null receiver reads the static value, which may itself be null; callers treat null as
      // no controller and return their fallback.
      Object obj = field.get(null);
      return obj;
   }

   /**
    * 获取启动标记。
    *
    * @return 启动标记字符串。
    */
   public static String getBootMark() {
      try {
         Object customController = getCustomController();
         if (customController != null) {
            Method method = findDeclaredMethod(customController, "getAliBoot");
            Object object = method.invoke(customController);
            // A missing field or method, an exception inside the invoked method, or a result that
            // is not a String all end in the catch, giving an empty string.
            return (String) object;
         }
      } catch (Exception e) {
         return "";
      }
      return "";
   }

   /**
    * 获取运营商信息。
    *
    * @return 运营商代码。
    */
   private static int getOperator() {
      try {
         Object customController = getCustomController();
         if (customController != null) {
            Method method = findDeclaredMethod(customController, "getOperator");
            Object object = method.invoke(customController);
            // This is an unboxing cast, so a null or non-Integer result throws and the catch turns
            // it into 0.
            return (int) object;
         }
      } catch (Exception e) {
         return 0;
      }
      return 0;
   }

   /**
    * 获取更新标记。
    *
    * @return 更新标记字符串。
    */
   public static String getUpdateMark() {
      try {
         Object customController = getCustomController();
         if (customController != null) {
            Method method = findDeclaredMethod(customController, "getAliUpdate");
            Object object = method.invoke(customController);
            return (String) object;
         }
      } catch (Exception e) {
         return "";
      }
      return "";
   }

   /**
    * 获取设备信息（单例模式）。
    *
    * @return 设备信息对象 {@link DeviceProfile}。
    */
   public static DeviceProfile getDeviceInfo() {
      if (deviceInfo == null) {
         deviceInfo = new DeviceProfile();
         deviceInfo.ip = RtbSdk.getIp();
         deviceInfo.userAgent = RtbSdk.getUserAgent(RtbSdk.getContext());

         // API 28 and below read the IMEI and API 29 on read the OAID, so this code sets only one
         // of the two fields in a profile.
         if (Build.VERSION.SDK_INT <= 28) {
            deviceInfo.imei = RtbSdk.getImei();
         } else {
            deviceInfo.oaid = RtbSdk.getOaid();
         }

         deviceInfo.mac = RtbSdk.getMac();
         deviceInfo.androidId = RtbSdk.getAndroidId();
         deviceInfo.brand = Build.BRAND;
         deviceInfo.model = Build.MODEL;
         // os is fixed at 2 for every profile.
         deviceInfo.os = 2;
         deviceInfo.deviceType = RtbSdk.isTabletDevice(RtbSdk.getContext());
         deviceInfo.network = NetworkUtils.getNetworkType(RtbSdk.getContext());
         deviceInfo.operator = getOperator();
         deviceInfo.osVersion = Build.VERSION.RELEASE;
         deviceInfo.appVersion = RtbAppUtil.getAppVersion();
         deviceInfo.sdkVersion = RtbAppUtil.getSdkVersion();
         deviceInfo.packageName = RtbAppUtil.getPackageName(RtbSdk.getContext());
         deviceInfo.appName = RtbAppUtil.getAppName(RtbSdk.getContext());
         deviceInfo.bootMark = getBootMark();
         deviceInfo.updateMark = getUpdateMark();
         deviceInfo.location = RtbSdk.getLocation();
         deviceInfo.vercode_of_hms = RtbAppUtil.directGetHmsVersionCode();
         deviceInfo.vercode_of_ag = RtbAppUtil.getAppStoreVer();

         try {
            // Screen size needs a context; without one, width and height are left unset.
            if (RtbSdk.getContext() != null) {
               Point point = new Point();
               ((WindowManager) RtbSdk.getContext().getSystemService(Context.WINDOW_SERVICE))
                       .getDefaultDisplay().getRealSize(point);
               // getRealSize reports the full display size including system decorations, for
               // example 1080 by 2400, not only the area left for apps.
               deviceInfo.width = point.x;
               deviceInfo.height = point.y;
            }
         } catch (Exception e) {
            // Ignored
         }
      } else {
         // 补全此前未获取到的设备标识
         if (Build.VERSION.SDK_INT <= 28) {
            // Only values still null or empty are fetched again, such as an identifier that was
            // not ready at first build; every other field keeps its first captured value.
            if (TextUtils.isEmpty(deviceInfo.imei)) {
               deviceInfo.imei = RtbSdk.getImei();
            }
         } else {
            if (TextUtils.isEmpty(deviceInfo.oaid)) {
               deviceInfo.oaid = RtbSdk.getOaid();
            }
         }

         if (TextUtils.isEmpty(deviceInfo.bootMark)) {
            deviceInfo.bootMark = getBootMark();
         }
         if (TextUtils.isEmpty(deviceInfo.updateMark)) {
            deviceInfo.updateMark = getUpdateMark();
         }
      }
      return deviceInfo;
   }

   /**
    * 通过反射查找类中的声明方法。
    *
    * @param object     目标类的实例。
    * @param methodName 方法名称。
    * @return 找到的 {@link Method} 对象。
    * @throws NoSuchMethodException 如果方法不存在。
    */
   private static Method findDeclaredMethod(Object object, String methodName) throws NoSuchMethodException {
      // Only methods declared directly on the runtime class are found, not inherited ones, and the
      // lookup has no parameter types, so a method that takes arguments throws
      // NoSuchMethodException.
      Class<?> aClass = object.getClass();
      Method method = aClass.getDeclaredMethod(methodName);
      method.setAccessible(true);
      return method;
   }
}
