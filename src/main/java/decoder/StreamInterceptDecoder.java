package decoder;

import com.nordaren.core.model.XmSysDataDef;

/**
 * A decoder that the SDK hands each played stream frame to.
 */
public interface StreamInterceptDecoder extends DecoderControl, XmSysDataDef.XmPlayStreamCallback {
}
