/*
 * Reads an OAID by reflectively calling hidden no-argument methods on the system KeyguardManager,
 * which exist only on some devices. Every failure in getOaid reports an empty string to the
 * callback instead of throwing.
 */
package com.renbezo.core;

import android.app.KeyguardManager;
import android.content.Context;

import java.lang.reflect.Method;

public final class KeyguardOaidProvider implements OaidProvider {
   private final Context context;
   private final KeyguardManager keyguardManager;

   public KeyguardOaidProvider(Context context) {
      this.context = context;
      this.keyguardManager = (KeyguardManager)context.getSystemService("keyguard");
   }

   @Override
   public final void getOaid(IdCallback callback) {
      if (this.context == null) {
         if (callback != null) {
            callback.onOaid("");
         }

      } else if (this.keyguardManager == null) {
         callback.onOaid("");
      } else {
         try {
            // vendor-specific hidden method on KeyguardManager
            Method method = this.keyguardManager.getClass().getDeclaredMethod("obtainOaid", null);
            Object oaid = method.invoke(this.keyguardManager, null);
            if (oaid == null) {
               callback.onOaid("");
            } else {
               callback.onOaid(String.valueOf(oaid));
            }
         } catch (Exception e) {
            if (callback != null) {
               callback.onOaid("");
            }
         }

      }
   }

   @Override
   public final boolean isSupported() {
      if (this.context == null) {
         return false;
      } else if (this.keyguardManager == null) {
         return false;
      } else {
         try {
            Method method = this.keyguardManager.getClass().getDeclaredMethod("isSupported", null);
            Object obj = method.invoke(this.keyguardManager, null);
            // Any non-null return counts as supported, whatever its value; a missing method or a
            // failed call gives false.
            if (obj != null) {
               return true;
            }
         } catch (Exception e) {
         }

         return false;
      }
   }
}
