/*
 * Keeps one speed setting shared by the whole process in a static field that starts as
 * SPEED_NOMORL. Callers read and replace it through the Companion singleton's getter and setter,
 * so a change is seen by every later reader.
 */
package com.galviza.lannetro.duet.speed;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

@Metadata
public final class SpeedManager  {
    @Metadata
    public enum SpeedEntity{
        SPEED_HALF,
        SPEED_NOMORL,
        SPEED_TWO
    }

        public static final SpeedManager.Companion Companion = new SpeedManager.Companion((DefaultConstructorMarker)null);
        /**
         * Static and not final, so it holds a single value for all callers, replaced only through
         * setMSpeedEntity.
         */
        private static SpeedEntity mSpeedEntity;

        @Metadata
        public static final class Companion {
            public final SpeedEntity getMSpeedEntity() {
                return SpeedManager.mSpeedEntity;
            }

            public final void setMSpeedEntity(SpeedEntity entity) {
                // Rejects null through Intrinsics.checkNotNullParameter before assigning, so the
                // field keeps a value.
                Intrinsics.checkNotNullParameter(entity, "<set-?>");
                SpeedManager.mSpeedEntity = entity;
            }

            private Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }
        }
    static{
        // Runs once when the class loads, so reads before any set return SPEED_NOMORL.
        mSpeedEntity = SpeedEntity.SPEED_NOMORL;
    }
}
