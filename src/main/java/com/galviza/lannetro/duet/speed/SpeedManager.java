package com.galviza.lannetro.duet.speed;

import f.n;
import f.f.b.k;
import f.f.b.g_2;

@n
public final class SpeedManager  {
    @n
    public enum SpeedEntity{
        SPEED_HALF,
        SPEED_NOMORL,
        SPEED_TWO
    }

        /**
         * All state lives in static fields, so every caller shares one speed setting for the whole
         * process.
         */
        public static final SpeedManager.Companion Companion = new SpeedManager.Companion((g_2)null);
        private static SpeedEntity mSpeedEntity;

        @n
        public static final class Companion {
            public final SpeedEntity getMSpeedEntity() {
                return SpeedManager.mSpeedEntity;
            }

            public final void setMSpeedEntity(SpeedEntity entity) {
                // Rejects null through k.c before assigning, so the field keeps a value.
                k.c(entity, "<set-?>");
                SpeedManager.mSpeedEntity = entity;
            }

            private Companion() {
            }

            public Companion(g_2 marker) {
                this();
            }
        }
    static{
        // Starts at SPEED_NOMORL until a caller sets another speed.
        mSpeedEntity = SpeedEntity.SPEED_NOMORL;
    }
}
