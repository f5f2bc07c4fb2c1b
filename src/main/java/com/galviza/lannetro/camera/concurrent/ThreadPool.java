package com.galviza.lannetro.camera.concurrent;

public class ThreadPool {
}
