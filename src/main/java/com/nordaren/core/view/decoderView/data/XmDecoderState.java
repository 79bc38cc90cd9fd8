/*
 * Decoder lifecycle states; the value field orders them for the < and >= checks in XmVideoDecoder.
 */
package com.nordaren.core.view.decoderView.data;

public enum XmDecoderState {
    State_NoInit(-1),
    State_Init(1),
    State_Stop(2),
    State_Start(3),
    State_pause(4);

    public int value;

    private XmDecoderState(int value) {
        this.value = value;
    }
}
