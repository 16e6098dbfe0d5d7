/*
 * Builds the client config spec with one setting, the opening reel duration, under the animation
 * section, and converts it to milliseconds for callers.
 */
package com.selbezo;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class SelbeZoClientConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.DoubleValue ANIMATION_DURATION_SECONDS;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.comment(
                "MC Box 客户端显示设置（只影响画面，不影响服务器抽奖结果）",
                "MC Box client display settings. These never change server-side rewards."
        ).push("animation");
        ANIMATION_DURATION_SECONDS = builder
                .comment(
                        "单次开箱滚轴播放时间，单位：秒。默认 7 秒。",
                        "Case reel duration in seconds. Default: 7 seconds."
                )
                .defineInRange("durationSeconds", 7.0D, 1.0D, 30.0D);
        builder.pop();
        SPEC = builder.build();
    }

    /**
     * Converts seconds to rounded milliseconds, so 7.0 gives 7000 and 2.5 gives 2500. The result
     * is never less than 1000.
     */
    public static long animationDurationMs() {
        return Math.max(1_000L, Math.round(ANIMATION_DURATION_SECONDS.get() * 1_000D));
    }

    private SelbeZoClientConfig() {
    }
}
