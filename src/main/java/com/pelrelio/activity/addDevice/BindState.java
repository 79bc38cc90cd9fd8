/*
 * A binding state exposes its bind request and data, plus whether it can be cancelled, needs
 * binding, or is ready.
 */
package com.pelrelio.activity.addDevice;

import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.nordaren.core.model.XmBindInfo;

public interface BindState {

    RequestBindBase getBindRequest();

    boolean isCancelable();

    boolean isBindRequired();

    boolean isReady();

    XmBindInfo getData();
}
