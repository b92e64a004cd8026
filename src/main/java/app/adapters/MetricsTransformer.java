package app.adapters;

import com.google.android.datatransport.Transformer;
import com.google.firebase.inappmessaging.internal.injection.modules.TransportClientModule;

/**
 * Passes the metrics payload through {@link TransportClientModule} and returns it unchanged.
 */
public final class MetricsTransformer implements Transformer<byte[], byte[]> {

    /**
     * One shared instance; the class has no state.
     */
    public static final MetricsTransformer instance = new MetricsTransformer();

    @Override
    public final byte[] apply(byte[] bytes) {
        // The same array reference that came in is returned; no copy is made.
        TransportClientModule._lambda$providesMetricsLoggerClient$0(bytes);
        return bytes;
    }

}
