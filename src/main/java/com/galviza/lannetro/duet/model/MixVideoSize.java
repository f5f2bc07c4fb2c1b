package com.galviza.lannetro.duet.model;

public class MixVideoSize {
}
