package me.welretor;

import android.os.Bundle;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Robolectric's ResultReceiver shadow runs onReceiveResult on the sending thread (here the cache
 * thread); on a device a receiver made with a Handler gets its results on that Handler's thread.
 * This shadow, given to every Robolectric run in src/test/resources/robolectric.properties, keeps
 * the platform's send, so the screens' receivers (CResultReceiver(new Handler()))
 * touch their views on the main thread.
 */
@Implements(ResultReceiver.class)
public class HandlerResultReceiverShadow {

    /**
     * The ResultReceiver this shadow instance stands for.
     */
    @RealObject
    private ResultReceiver mReceiver;

    @Implementation
    protected void send(int resultCode, Bundle resultData) {
        // Calls the real ResultReceiver.send, bypassing this shadow, so a receiver built with a
        // Handler has onReceiveResult posted to that Handler's thread.
        reflector(Platform.class, mReceiver).send(resultCode, resultData);
    }

    @ForType(ResultReceiver.class)
    public interface Platform {
        @Direct
        void send(int resultCode, Bundle resultData);
    }
}
