package com.galviza.lannetro.media.model;

/**
 * Enumerates three aspect ratio choices: 4:3, 1:1 and 16:9.
 */
public enum AspectRatio {
  //4:3
  RATIO_4_3,
  //1:1
  RATIO_1_1,
  //16:9
  Ratio_16_9
}
