package com.torvetec.module.photoedit.filter.processor.exception;

/**
 * 识别到多个人脸
 */
public class MultipleFaceException extends Exception {
}
