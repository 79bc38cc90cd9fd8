package com.pelrelio.activity.addDevice;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.calviza.voice.decoder.DataDecoder;
import app.calviza.voice.encoder.DataEncoder;

/** A sound-wave packet of the voice config reads back as the text it was made from. */
public class SoundWaveTest {

    @Test
    public void packetReadsBack() {
        // A non-ASCII character checks that multi-byte text survives the encoding.
        String packet = DataEncoder.encodeString("Home-WiFi 家");
        // The decoder reads the packet from its bytes, in the same form the voice config uses.
        byte[] b = packet.getBytes();
        assertEquals(DataDecoder.IT_STRING, DataDecoder.decodeInfoType(b));
        assertEquals("Home-WiFi 家", DataDecoder.decodeString(0, b));
    }
}
