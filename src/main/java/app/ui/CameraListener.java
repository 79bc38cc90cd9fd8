package app.ui;

import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * 摄像机监听器
 */
public abstract class CameraListener implements OnXmSimpleListener
{
}
