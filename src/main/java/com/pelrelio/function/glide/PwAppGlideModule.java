/*
 * Declares the app-level Glide module without overriding any of Glide's options or component
 * registrations.
 */
package com.pelrelio.function.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule//这里一定要加上，且必须继承AppGlideModule这个类，不然自定义的Glide配置不会生效
public class PwAppGlideModule extends AppGlideModule {
}
