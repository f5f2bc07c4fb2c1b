package com.galviza.lannetro.effect.model;

public class ComposerNode {
}
