package com.galviza.lannetro.process.wrapper;

public class EffectWrapper {
}
