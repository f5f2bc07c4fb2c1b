package com.galviza.lannetro.duet.encoder;

public class BaseEncoder {
}
