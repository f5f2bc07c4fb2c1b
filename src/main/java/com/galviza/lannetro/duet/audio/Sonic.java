package com.galviza.lannetro.duet.audio;

public class Sonic {
}
