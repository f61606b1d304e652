/*
 * Abstract age filter model; subclasses turn a target age and an uploaded image's info into an
 * Observable that emits a string result.
 */
package com.torvetec.module.photoedit.filter.processor.age;

import android.content.Context;

import com.torvetec.module.photoedit.filter.processor.bean.S3InfoBean;
import com.torvetec.module.photoedit.filter.processor.model.FilterModel;

import io.reactivex.Observable;

/**
 * 变老滤镜服务(第二种实现)
 */
public abstract class AgeFilter2 extends FilterModel {

    public AgeFilter2(Context context) {
        super(context);
    }

    public abstract Observable<String> applyAgeFilter(int age, S3InfoBean s3Info);
}
