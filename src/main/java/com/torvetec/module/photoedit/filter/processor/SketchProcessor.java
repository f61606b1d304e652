/*
 * Exposes the filter that runs locally on top of a remote result.
 */
package com.torvetec.module.photoedit.filter.processor;

/**
 * 云端结果之上再叠加本地效果的滤镜
 */
public interface SketchProcessor {
    Filter getFallbackFilter();
}
