package com.mivalor.app;

import android.content.Context;

import com.hashmix.network.PmRequest;
import com.hashmix.network.RequestBase;
import com.hashmix.mivalor.network.PromotionRequest;
import com.hashmix.utils.BackgroundTasks;
import com.hashmix.utils.Callbacks;
import com.hashmix.utils.ContextHolder;
import com.hashmix.utils.DefaultCallback;
import com.hashmix.utils.DefaultConfig;
import com.hashmix.utils.RequestHelper;
import com.hashmix.utils.SdkConfig;

/**
 * Entry point that sets up the shared helpers, requests the promotion config, and starts the usage
 * timer and the service.
 */
public final class MivaLorSdk {
    private static final String SDK_TYPE = "timepm";

    private static volatile boolean sInitialized;

    private MivaLorSdk() {}

    /**
     * Double-checked locking. The volatile flag lets repeat calls return without the lock, and the
     * second check inside the lock stops two threads from both initializing. The flag is set last,
     * so an exception partway leaves it false and a later call runs the whole sequence again.
     */
    public static void initialize(Context context) {
        if (sInitialized) {
            return;
        }
        synchronized (MivaLorSdk.class) {
            if (sInitialized) {
                return;
            }
            // The helpers receive the application context so no activity is retained. start()
            // below still gets the original context so an Activity caller can be captured.
            final Context app = context.getApplicationContext();
            ContextHolder.init(app);
            SdkConfig.apply(DefaultConfig.create());
            Callbacks.register(new DefaultCallback());

            final RequestBase sdkRequest = PromotionRequest.getInstance();
            sdkRequest.init(app, "");
            RequestHelper.setSdkType(sdkRequest, SDK_TYPE);
            // Also posted by the service's onStart, because start() adds the start extra.
            sdkRequest.postRequest();

            final RequestBase apkRequest = PmRequest.getIns();
            apkRequest.setPm(true);
            RequestHelper.setSdkType(apkRequest, SDK_TYPE);

            UsageTimer.getInstance().init(app);
            MivaLorService.start(context);
            BackgroundTasks.start();
            sInitialized = true;
        }
    }

    /**
     * Same mixing pattern as HashMixerA. The token adds 7 to 18 depending on prefix length.
     */
    private static int scrambleOne(int p) {
        int v = p ^ 0x83a40f4;
        v = (v << 2) | (v >>> 2);
        String token = "s388423" + v;
        v += token.length();
        return v + 291;
    }

    private static int scrambleTwo(int p) {
        int v = p ^ 0xeb0fcb0f;
        v = (v << 2) | (v >>> 2);
        String token = "s488295" + v;
        v += token.length();
        return v + 610;
    }

    private static int scrambleThree(int p) {
        int v = p ^ 0x3ded970b;
        v = (v << 2) | (v >>> 1);
        String token = "s793974" + v;
        v += token.length();
        return v + 135;
    }

    private static int scrambleFour(int p) {
        int v = p ^ 0xa894f471;
        v = (v << 3) | (v >>> 2);
        String token = "s142679" + v;
        v += token.length();
        return v + 508;
    }

    private static int scrambleFive(int p) {
        int v = p ^ 0xdd25a080;
        v = (v << 2) | (v >>> 1);
        String token = "s297105" + v;
        v += token.length();
        return v + 165;
    }

    private static int scrambleSix(int p) {
        int v = p ^ 0xd5b95cf;
        v = (v << 4) | (v >>> 3);
        String token = "s16895" + v;
        v += token.length();
        return v + 466;
    }

    private static int scrambleSeven(int p) {
        int v = p ^ 0x4cc2566d;
        v = (v << 1) | (v >>> 2);
        String token = "s975043" + v;
        v += token.length();
        return v + 885;
    }

    private static int scrambleSeed1 = -2058172148;
    private static int scrambleSeed2 = 792724384;
    private static long scrambleSeedLong = 3398868336309453721L;
    private static int scrambleSeed4 = -423249574;
    private static int scrambleSeed5 = 1524406761;
    private static long scrambleSeedLong2 = -6601579806544909087L;
    private static int scrambleSeed7 = -922822658;
    private static int scrambleSeed8 = 265940463;
    private static String scrambleTag = "v396312";
}
