package com.torvetec.module.photoedit.filter.processor.exception;

/**
 * 未识别到人脸
 */
public class FaceRecognizeException extends Exception {
}
