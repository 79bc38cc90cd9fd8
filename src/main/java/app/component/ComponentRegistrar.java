/*
 * Contract for a component source that registers itself with a Context and lists its ServiceInfo
 * entries.
 */
package app.component;

import android.content.Context;

import java.util.List;

public interface ComponentRegistrar {

    public void register(Context context);
    public List<ServiceInfo> getComponents(Context context);

}
